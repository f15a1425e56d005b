/*
 * Endpoint URLs for login, registration and password changes, each built once when the class loads
 * by appending a relative path to the server base.
 */
package com.zallelin.LoginRegistration;

import com.zallelin.util.URL_Path;

public class LoginRegistUrlPath {

	// 服务器地址
	public static String IP_PortNumber = URL_Path.IP_PortNumber;
	
	// 主路径
	public static String baseUrl = IP_PortNumber;

	// 注册
	public static String REGISTER_PHONE_URL = baseUrl + "Index/API/register/";

	// 普通登录
	public static String LOGIN_COMMMON_URL = baseUrl + "Index/API/login/";
	// 第三方登录
	public static String LOGIN_THREE_PARTY_URL = baseUrl
			+ "Index/API/quickLogin/";
	// 验证下邮箱是否存在
	public static String CHECKUSEREMAIL = baseUrl + "API/checkUserEmail/";

	// 短信验证码
	public static String SMS_CODE_URL = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";

	// 修改密码
	public static String MODIFY_PASSWORD_URL = baseUrl
			+ "Index/API/updatePassword/";

	// 验证登录密码
	public static String VERIFY_PASSWORD_URL = baseUrl
			+ "Index/API/verifyPassword/";

	// 根据手机号码更换用户密码
	public static String UPDATE_PASSWORD_BY_PHONE_NUMBER = baseUrl
			+ "Index/API/updatePasswordByPhoneNumber/";

}
