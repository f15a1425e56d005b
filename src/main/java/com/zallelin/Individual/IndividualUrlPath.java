/*
 * Holds the server addresses used by the account and personal-centre screens as public static
 * strings, each built once when the class loads by appending a relative path to baseUrl. baseUrl
 * copies URL_Path.IP_PortNumber. Callers read a constant and often append more path segments in
 * key/value/ pairs, as MyCollectFragment does with user_id, type, page and rows. The fields are
 * not final, but each address is concatenated during static initialization. Reassigning baseUrl or
 * IP_PortNumber later therefore leaves every address already built here unchanged.
 */
package com.zallelin.Individual;

import com.zallelin.util.URL_Path;

/**
 * Most entries use the Index/API/ prefix and some use API/ alone, so check the prefix when adding
 * an endpoint next to a similar one.
 */
public class IndividualUrlPath {

	/**
	 * Copied from URL_Path when this class is first loaded, so it holds whatever value
	 * URL_Path.IP_PortNumber has at that moment.
	 */
	public static String IP_PortNumber = URL_Path.IP_PortNumber;
	/**
	 * Each address below is baseUrl followed directly by a relative path with no separator added,
	 * so baseUrl must end with a slash; for example "host:port/" plus "Index/API/login/" gives
	 * "host:port/Index/API/login/".
	 */
	public static String baseUrl =IP_PortNumber;
	//注册手机
	public static String REGISTER_PHONE_URL = baseUrl + "Index/API/register/";

	//普通登录
	public static String LOGIN_COMMMON_URL = baseUrl + "Index/API/login/";

	//三方登录
	public static String LOGIN_THREE_PARTY_URL = baseUrl + "Index/API/quickLogin/";
	
	//微信相关
	public static String RETURN_URL = baseUrl+"API/return_url/";
    /**
     * These order and signing endpoints sit under API/ without the Index/ prefix, so they resolve
     * to a different path on the same host from the login entries above.
     */
    public static String CHACEWXORDER = baseUrl+"API/checkWxOrder/";
    public static String GETORDERFINALPRICE = baseUrl+"API/getOrderFinalPrice/";
    public static String GENERATESIGNWX = baseUrl+"API/generateSignWx/";

	//获取用户信息接口
	public static String USER_INFO_URL = baseUrl + "Index/API/getUserInfo/";

	//验证激活码
	public static String CHECKSTYDYCODE = baseUrl + "API/checkStudyCode/";

	//我的激活码
	public static String eCodeMyCollect = baseUrl + "API/eCodeMyCollect/";

	//获取激活码信息
	public static String GETSTUDYCODEINFO = baseUrl + "API/getStudyCodeInfo/";
	
	//获取开通VIP的类型
	public static String GETVIPTYPE = baseUrl+"API/getVipType/";
	
	//退出登录接口
	public static String LOGIN_OUT_URL = baseUrl + "Index/API/LOGOUT/";

	//我的收藏课程列表
	public static String ALL_COLLECT_URL = baseUrl + "Index/API/getAllCollect/";

	//头像上传接口
	public static String UPLOAD_HEAD_URL = baseUrl + "Index/API/updateHeadimg/";
	//保存个人头像
	public static String SAVEPOSTIMAGE = baseUrl + "API/savePostImage/";

	//语言列表接口
	public static String LANGUAGE_LIST_URL = baseUrl + "Index/API/getLanguage/";

	//工作年限列表接口
	public static String WORK_TIME_LIST_URL = baseUrl + "Index/API/getWorkTime/";

	//职业列表接口
	public static String CAREER_LIST_URL = baseUrl + "Index/API/getCareer/";

	//个人信息修改接口
	public static String UPDATE_USER_IFNO_URL = baseUrl + "Index/API/updateUserInfo/";
	
	//编辑用户名接口
	public static String EDITUSERNAME_URL = baseUrl + "Index/API/editUserName/";
	
	//编辑用户邮箱接口
	public static String EDITUSEREMAIL = baseUrl + "API/editUserEmail/";

	//按type获取会员课程列表
	public static String MEMBER_COURSE_BY_TYPE_LIST_URL = baseUrl + "Index/API/getMemberCourseByType/";

	//积分明细列表接口
	public static String INTEGRAL_DETAIL_LIST_URL = baseUrl + "Index/API/getUserCreditLogs/";

	//排行榜接口
	public static String RANKING_LIST_URL = baseUrl + "Index/API/getRankingInfo/";

	//vip信息接口
	public static String VIP_INFO_URL = baseUrl + "Index/API/getVipInfo/";

	//签到获取积分接口
	public static String SIGN_IN_URL = baseUrl + "Index/API/signInGetCredit/";

	//今日是否已经签到接口
	public static String TODAY_IS_SIGN_IN_URL = baseUrl + "Index/API/todayIsSignIn/";

	//添加用户反馈接口
	public static String ADD_USER_FEED_BACK_URL = baseUrl + "Index/API/userFeedback/";

	//我的反馈留言列表接口
	public static String MY_FEED_BACK_LIST_URL = baseUrl + "Index/API/myFeedbackLists/";
	/**
	 * Unlike MY_FEED_BACK_LIST_URL above it, this points at allFeedbackLists; the two differ only
	 * in that last segment.
	 */
	public static String ALL_FEED_BACK_LIST_URL = baseUrl + "Index/API/allFeedbackLists/";

	//反馈图片访问路径
	public static String FEED_BACK_IMAGE_URL = baseUrl + "Public/uploads/feedback_pic/";

	//删除反馈留言信息接口
	public static String REMOVE_FEED_BACK_URL = baseUrl + "Index/API/deleteUserFeedback/";

	//回复反馈留言信息接口
	public static String REPLY_FEED_BACK_URL = baseUrl + "Index/API/replyUserFeedback/";

	//学习之星相关接口
	public static String MY_HONOR_URL = baseUrl + "Index/API/myHonor/";
	/**
	 * Uses the Index/API/ prefix like MY_HONOR_URL, so both honour addresses share one path group.
	 */
	public static String MY_HONOR_CENTER_URL = baseUrl+"Index/API/honorCenter/";

	//消息 列表 接口
	public static String MESSAGE_LIST_URL = baseUrl+"Index/API/messageLists/";
	//消息 详情 接口
	public static String MESSAGE_DETAIL_URL = baseUrl+"Index/API/messageDetail/";
	//设置消息为已读接口
	public static String MESSAGE_SET_READ_STATUS_URL = baseUrl+"Index/API/setMessageReadStatus/";
	//删除消息接口
	public static String MESSAGE_REMOVE_URL = baseUrl+"Index/API/deleteMessage/";

	//VIP使用记录
	public static String VIP_LOGS_URL = baseUrl+"Index/API/vipLogs/";

	//找回密码验证用户手机接口
	public static String  FIND_PHONE_NUMBER_URL = baseUrl+"Index/API/findPhoneNumber/";

	//开通VIP-支付宝订单
	public static String ALIPAY_SIGN_URL = baseUrl+"Index/API/generateSign/";

	//验证VIP激活码
	public static String CHECKVIPCODE = baseUrl + "API/checkVipCode/";

	//e-code 图书列表
	public static String ECODEBOOKLIST = baseUrl + "API/eCodeBookList/";

	//e-code 章节资源列表
	public static String ECODERESOURCELIST = baseUrl + "API/eCodeResourceList/";
}
