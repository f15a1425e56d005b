/*
 * Every method passes its arguments unchanged to SingleRequestQueue.request with the JSON-object
 * flag false, so each reply reaches the handler as a raw body string. The methods differ only in
 * whether they take a params map. The caller builds the full path and chooses the flag, and
 * nothing here checks or changes them. One handler can tell replies apart only if each call gets
 * its own requestFlag.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.os.Handler;

import com.zallelin.util.SingleRequestQueue;

import java.util.Map;

/**
 * 对IndividualInterface接口的实现
 * A call with params POSTs them; one without GETs the path, whose values ride in key/value/
 * segments. The body String reaches the handler as what = requestFlag, obj null on failure.
 */
public class IndividualImplement implements IndividualInterface {

	//删除消息
	@Override
	public void removeMessage(Context context, Handler handler, String path, int requestFlag) {
		// No params are sent, so the message to delete has to be named in path itself.
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//设置消息状态
	@Override
	public void setMessageReadStatus(Context context, Handler handler, String path, int requestFlag) {
		// The read status and the message it applies to likewise travel in path.
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//消息详情
	@Override
	public void messageDetail(Context context, Handler handler, String path, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//消息中心
	@Override
	public void messageLists(Context context, Handler handler, String path, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//荣誉中心
	@Override
	public void honorCenter(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		// params is passed on as given; requestFlag comes back as msg.what.
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//通过type获取课程
	@Override
	public void getMemberCourseListByType(Context context, Handler handler, String path, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//我的荣誉
	@Override
	public void myHonor(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//所有收藏
	@Override
	public void getAllCollect(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//获取支付宝支付 订单号
	@Override
	public void alipaySign(Context context, Handler handler, String path, int requestFlag) {
		// The reply arrives as an unparsed string; the handler has to parse the order data itself.
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//更新用户信息
	@Override
	public void updateUserInfo(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		// The caller's params map goes straight to the request; no fields are added or checked
		// here.
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//用户信息
	@Override
	public void userInfo(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//判断今天是否签到
	@Override
	public void todayIsSignIn(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//签到
	@Override
	public void signIn(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//会员列表
	@Override
	public void vipInfo(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//验证用户手机
	@Override
	public void findPhoneNumber(Context context, Handler handler, String path, int requestFlag) {
		// The phone number to verify must already be in path, since no params are sent.
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//VIP使用记录
	@Override
	public void vipLogs(Context context, Handler handler, String path, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//查看反馈列表
	@Override
	public void myFeedbackLists(Context context, Handler handler, String path, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//回复反馈
	@Override
	public void replyFeedback(Context context, Handler handler, String path, Map<String, String> params, int requestFlag) {
		// The reply text and the feedback it answers are carried in params, not in path.
		SingleRequestQueue.request(context, handler, path, params, requestFlag, false);
	}

	//删除反馈
	@Override
	public void removeFeedback(Context context, Handler handler, String path, int requestFlag) {
		SingleRequestQueue.request(context, handler, path, null, requestFlag, false);
	}

	//工作年限
	@Override
	public void findWorkTimeList(Context context, Handler handler, String path, int requestCode) {
		// requestCode plays the same role as requestFlag in the other methods and comes back as
		// msg.what.
		SingleRequestQueue.request(context, handler, path, null, requestCode, false);
	}

	//从事职业
	@Override
	public void findCareerList(Context context, Handler handler, String path, int requestCode) {
		SingleRequestQueue.request(context, handler, path, null, requestCode, false);
	}

	//工作语言
	@Override
	public void findLanguageList(Context context, Handler handler, String path, int requestCode) {
		// Like the other list lookups, this returns the raw body, and the handler does any
		// parsing.
		SingleRequestQueue.request(context, handler, path, null, requestCode, false);
	}
}
