/*
 * Contract for the login and registration network calls, in which all eight methods share one
 * shape: a context, a Handler, the URL from LoginRegistUrlPath, the form fields as a String map,
 * and a message code. None returns a value; the callers in this package read the server's reply
 * from the handler, in a message whose what equals that code.
 */
package com.zallelin.LoginRegistration;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public interface LoginRegistInterface {

	public void register(Context context, Handler mHandler, String path,
			Map<String, String> map, int msgCode);

	public void modifyPassword(Context context, Handler mHandler, String path,
			Map<String, String> map, int msgCode);

	public void loginCommon(Context context, Handler mHandler, String path,
			Map<String, String> map, int msgCode);

	public void loginOut(Context context, Handler mHandler, String path,
			Map<String, String> map, int msgCode);

	public void loginThree(Context context, Handler mHandler, String path,
			Map<String, String> map, int msgCode);

	public void getSmsVerifyCode(Context context, Handler mHandler,
			String path, Map<String, String> map, int msgCode);

	public void verifyPassword(Context context, Handler mHandler, String path,
			Map<String, String> map, int msgCode);

	public void updatePasswordByPhoneNumber(Context context, Handler mHandler,
			String path, Map<String, String> map, int msgCode);

}
