package com.zallelin.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Volley请求队列单例
 * One queue for the whole app, built on the application context.
 */
public class SingleRequestQueue {

	private static RequestQueue mQueue;

	private SingleRequestQueue() {
	}

	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mQueue;
	}

	/**
	 * POSTs params, or GETs url when params is null, and hands the reply to handler as
	 * what; obj is the body, parsed to a JSONObject when asJson, or null on a failure.
	 */
	public static void request(Context context, final Handler handler, final String url,
			final Map<String, String> params, final int what, final boolean asJson) {
		StringRequest stringRequest = new StringRequest(
				params == null ? Request.Method.GET : Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Object obj = response;
						if (asJson) {
							try {
								obj = new JSONObject(response);
							} catch (JSONException e) {
								Log.e("SingleRequestQueue", "=====json数据转换错误: " + url, e);
								obj = null;
							}
						}
						handler.obtainMessage(what, obj).sendToTarget();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("SingleRequestQueue", "=====网络请求出错: " + url, error);
						handler.obtainMessage(what).sendToTarget();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// POSTs share their url, so replies must not come from Volley's url-keyed cache
		stringRequest.setShouldCache(false);
		SingleRequestQueue.getRequestQueue(context).add(stringRequest);
	}
}
