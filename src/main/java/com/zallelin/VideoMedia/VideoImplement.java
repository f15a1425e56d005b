/*
 * Runs the video module's network calls through one Volley queue obtained from SingleRequestQueue
 * and reports each result to a caller-supplied Handler as a Message. The message's what is the
 * code the caller passed in, and its obj is the response string, Bitmap or JSONObject. POST calls
 * send the caller's map as form fields by returning it from getParams. Failure handling differs
 * between methods: some send a message with a null obj, some only log, and the teacher-picture
 * call does nothing. Each method just enqueues its request and returns at once, so the results
 * arrive later through the handler.
 */
package com.zallelin.VideoMedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zallelin.util.Logger;
import com.zallelin.util.SingleRequestQueue;

import java.util.Map;

import org.json.JSONObject;

/**
 * 对VideoInterface接口的实现
 */
public class VideoImplement implements VideoInterface{
	
	private static final String TAG = "VideoImplement";
	private Handler handler;


	/**
	 * 提交是否收藏视频
	 */
	@Override
	public void isCollectVideo(final Context context,Handler handler,
                               String url, final Map<String, String> params,final int what) {
		
		// On failure the handler gets a message with the same what but a null obj.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					// The raw response body is passed on without parsing, so the handler must
					// parse it.
					@Override
					public void onResponse(String response) {
						Message obtain = Message.obtain();
                        obtain.what=what;
                        obtain.obj = response;
                        handler.sendMessage(obtain);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG,
								"===========视频是否收藏失败，网络请求出错=============" + error);
						Message obtain = Message.obtain();
						obtain.what = what;
						handler.sendMessage(obtain);
					}
				}) {
			// Volley calls this when it builds the request body. It returns the caller's map
			// object itself, so the map's contents at send time are what gets posted.
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};

		RequestQueue requestQueue = SingleRequestQueue
				.getRequestQueue(context);
		requestQueue.add(stringRequest);
		
		
	}
	
	/**
	 * 获取封面图片
	 */
	@Override
	public void getImage(final Context context,Handler handler, String url,
                         final int what) {

		// Volley scales the decoded image down to fit within 300 by 200 while keeping its aspect
		// ratio. For example, a 600x300 image arrives as 300x150 in ARGB_8888, which uses 4 bytes
		// per pixel.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						
						Message message = Message.obtain();
						message.obj = response;
						message.what = what;
						handler.sendMessage(message);
					}
				}, 300, 200, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// obj stays null here, so the handler can tell a failure from a loaded cover by
				// checking obj for null.
				Message message = Message.obtain();
				message.what = what;
				handler.sendMessage(message);
				Log.e("TAG",
						"===========getImage网络请求出错=============",
						error);
			}
		});
		RequestQueue requestQueue = SingleRequestQueue
				.getRequestQueue(context);
		requestQueue.add(imageRequest);
	}

	
	/**
	 * 获取在线阅读的链接
	 */
	@Override
	public void getBookViewinfo(final Context context,Handler handler, String url2,
                                final Map<String, String> params,final int what) {
		
		// This is a POST to url2 with the given params. On success obj is the response string, and
		// on failure obj is null under the same what.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url2, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message obtain = Message.obtain();
						obtain.obj = response;
						obtain.what = what;
						handler.sendMessage(obtain);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG",error.getMessage(), error);
						Message obtain = Message.obtain();
						obtain.what = what;
						handler.sendMessage(obtain);
					}
				}){

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return params;
					}
					
		};

		
		SingleRequestQueue.getRequestQueue(context).add(stringRequest);
		
	}

	/**
	 * 收藏某个视频
	 */
	@Override
	public void collectVideo(final Context context,Handler handler, String url,
                             final Map<String, String> params,final int what) {
		
		// This is a POST that sends the given params. The handler gets the response string on
		// success, or a null obj on failure.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message obtain = Message.obtain();
						obtain.what = what;
						obtain.obj = response;
						handler.sendMessage(obtain);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure a message with null obj is sent.
						Logger.e(TAG,
								"===========视频收藏失败，网络请求出错=============" + error);
						Message obtain = Message.obtain();
						obtain.what = what;
						handler.sendMessage(obtain);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		
		
		RequestQueue requestQueue = SingleRequestQueue
				.getRequestQueue(context);
		requestQueue.add(stringRequest);
	}

	/**
	 * 不收藏某个视频
	 */
	@Override
	public void cancelCollectVideo(final Context context,Handler handler, String url,
                                   final Map<String, String> params,final int what) {
		// On success the handler gets the response string. On failure the error is only logged, so
		// no message reaches the handler.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message obtain = Message.obtain();
						obtain.what = what;
						obtain.obj = response;
						handler.sendMessage(obtain);
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG,
								"===========取消收藏视频失败，网络请求出错=============" + error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};

		RequestQueue requestQueue = SingleRequestQueue
				.getRequestQueue(context);
		requestQueue.add(stringRequest);
		
	}
	
	/**
	 * 把正在学习的课程改为已学完
	 */
	@Override
	public void updateStudyFinish(final Context context,Handler handler, String url,
                                  final Map<String, String> params,final int what) {
		// The reply is handled as in cancelCollectVideo: on a network error only a log line is
		// written and the handler is not told.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message obtain = Message.obtain();
						obtain.what = what;
						obtain.obj = response;
						handler.sendMessage(obtain);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG,
								"===========把正在学习的课程更改为已学完，网络请求出错=============" + error);
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		


		RequestQueue requestQueue = SingleRequestQueue
				.getRequestQueue(context);
		requestQueue.add(stringRequest);
		
	}
	/**
	 * 获取视频的相关数据
	 */
	@Override
	public void ObtainVideoPageData(final Context context,Handler handler,
                                    String url, final int identification) {
		// Because the request body is null, Volley sends this as a GET. On success obj is the
		// parsed JSONObject, and on failure obj is null.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Logger.e(TAG, "==========arg0============="+response);
				Message message = Message.obtain();
				message.what=identification;
				message.obj = response;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure a message with null obj is sent.
				Logger.e(TAG, "==========ObtainVideoPageData=网络请求出错============="+error);
				Message message = Message.obtain();
				message.what = identification;
				handler.sendMessage(message);
				
			}
		});
		RequestQueue requestQueue = SingleRequestQueue.getRequestQueue(context);
		Logger.e(TAG, "==========url============="+url);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 获取老师的头像
	 */
	@Override
	public void ObtainTeacherpicture(final Context context,final Handler handler, String url, int identification) {
		// The int parameter is copied into a final local so the anonymous listener can read it.
		final int what = identification;
		// With max sizes of 0,0 the image is decoded at full size. RGB_565 uses 2 bytes per pixel
		// and has no alpha channel.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				Message obtain = Message.obtain();
				obtain.what = what;
				obtain.obj = response;
				handler.sendMessage(obtain);
			}
		}, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			// Errors are ignored, so when the request fails the handler receives no message at
			// all.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		RequestQueue requestQueue = SingleRequestQueue.getRequestQueue(context);
		requestQueue.add(imageRequest);
		
	}

	/**
	 * 保存正在学习和浏览的课程
	 */
	@Override
	public void saveStudyingOrScan(final Context context, Handler handler,
                                   String url,final Map<String, String> params, final int what) {
		
		// A successful reply is posted as a string. A failure is only logged and sends no message.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message obtain = Message.obtain();
						obtain.what = what;
						obtain.obj = response;
						handler.sendMessage(obtain);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG,
								"===========保存正在学习和浏览的视频，网络请求出错=============" + error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		
		
		RequestQueue requestQueue = SingleRequestQueue
				.getRequestQueue(context);
		requestQueue.add(stringRequest);
		
		
	}
}
