package com.zallelin.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备标识
 * The login screens save it as tel_code and send it to the server, which compares it later to
 * tell whether the account is signed in on another device.
 */
public class GETUUID {

	/**
	 * 获取本机签名: a UUID built from the ANDROID_ID and the build fingerprint, the same on every
	 * call on one device.
	 */
	public static String getPhoneSign(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(androidId == null ? "" : androidId);
		sb.append('|').append(Build.FINGERPRINT);
		sb.append('|').append(Build.MANUFACTURER).append('|').append(Build.MODEL);
		return UUID.nameUUIDFromBytes(sb.toString().getBytes(StandardCharsets.UTF_8)).toString();
	}
}
