package com.zallelin.Individual;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 个人信息
 * 
 */

public interface IndividualInterface {

	/**
	 * 删除消息
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void removeMessage(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 设置消息状态
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void setMessageReadStatus(Context context, Handler handler,
			String path, int requestFlag);

	/**
	 * 消息详情
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void messageDetail(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 消息中心
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void messageLists(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 荣誉中心
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void honorCenter(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 通过type获取课程
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void getMemberCourseListByType(Context context, Handler handler,
			String path, int requestFlag);

	/**
	 * 我的荣誉
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void myHonor(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 所有收藏
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void getAllCollect(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 获取支付宝支付 订单号
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void alipaySign(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 用户信息页面改变，更新用户信息
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void updateUserInfo(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 用户信息
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void userInfo(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 判断今天是否签到
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void todayIsSignIn(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 签到
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void signIn(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 会员列表（个人中心用）
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void vipInfo(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 从个人中心手机获取短信验证码接口
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void findPhoneNumber(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 在个人中心列出vip级别显示不同的图标
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void vipLogs(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 查看反馈列表
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void myFeedbackLists(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 回复反馈
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param params
	 */
	public void replyFeedback(Context context, Handler handler, String path,
			Map<String, String> params, int requestFlag);

	/**
	 * 删除反馈
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void removeFeedback(Context context, Handler handler, String path,
			int requestFlag);

	/**
	 * 从个人中心获取工作年限的信息
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 */
	public void findWorkTimeList(Context context, Handler handler, String path,
			int requestCode);

	/**
	 * 从个人中心获取从事职业信息
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param requestCode
	 */
	public void findCareerList(Context context, Handler handler, String path,
			int requestCode);

	/**
	 * 从个人中心获取工作语言的信息
	 * 
	 * @param context
	 * @param handler
	 * @param path
	 * @param requestCode
	 */
	public void findLanguageList(Context context, Handler handler, String path,
			int requestCode);

}
