package com.zallelin.VideoMedia;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 视频模块网络请求的接口定义
 */
public interface VideoInterface {


	/**
	 * 获取封面图片
	 */
	public void getImage(final Context context,Handler handler, String url,
                         int identification);

	/**
	 * 获取在线阅读的链接
	 */
	public void getBookViewinfo(final Context context,Handler handler, String url2,
                                final Map<String, String> params, final int identification);

	/**
	 * 收藏某个视频
	 */
	public void collectVideo(final Context context,Handler handler, String url,
                             final Map<String, String> params, final int what);

	/**
	 * 不收藏某个视频
	 */
	public void cancelCollectVideo(final Context context,Handler handler, String url,
                                   final Map<String, String> params, final int what);
	/**
	 * 把正在学习的课程改为已学完
	 */
	public void updateStudyFinish(final Context context,Handler handler, String url,
                                  final Map<String, String> params, final int what);
	
	/**
	 * 获取视频的相关数据
	 */
	public void ObtainVideoPageData(final Context context,Handler handler, String url, int identification);
	
	/**
	 *  获取老师的头像
	 */
	public void ObtainTeacherpicture(final Context context,final Handler handler, String url, int identification);
	
	/**
	 * 视频是否收藏
	 */
	public void isCollectVideo(final Context context,Handler handler, String url,
                               final Map<String, String> params, final int what);
	
	/**
	 * 保存正在学习和浏览的课程
	 */
	public void saveStudyingOrScan(final Context context,Handler handler, String url,
                                   final Map<String, String> params, final int what);

	
}
