package com.zallelin.VideoMedia;

import com.zallelin.util.URL_Path;

/**
 * 视频相关接口. Built once, at class load, from URL_Path.IP_PortNumber (which ends in "/").
 */
public class VideoUrlPath {

	public static String IP_PortNumber = URL_Path.IP_PortNumber;

	public static String baseUrl = IP_PortNumber;

	/**
	 * Ends in "/" so that "video_id/<id>/course_type/<type>" is appended directly.
	 */
	public static String Url_Video_JsonData = baseUrl + "Index/API/getVideoInfo/";  //视频详情
	public static String URL_SAVE_STUDYING_OR_SCAN = baseUrl + "Index/API/saveStudyingOrScan/";  //保存正在学习和浏览的视频
	public static String URL_UPDATE_STUDY_FINISH = baseUrl + "Index/API/updateStudyFinish/";  //把正在学习的视频改为已学完
	public static String Url_getEcodeVideoInfo = baseUrl + "API/getEcodeVideoInfo";  //e-code视频详情
	public static String Url_Video_Read = baseUrl + "API/getBookViewInfo";  //在线阅读视频详情
}
