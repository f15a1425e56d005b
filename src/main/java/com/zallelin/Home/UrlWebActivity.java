/*
 * Shows a web page for a resource whose id arrives in the launching intent, and lets a signed-in
 * user add a note to it, add it to or remove it from their favourites, or share it to QQ, QZone,
 * WeChat or Sina Weibo. onCreate runs initViews, which reads the extras, builds the handler and
 * then requests the resource's URL. Every server request goes through HomeImplement.search with a
 * message code, and the handler uses that code to pick which result method parses the JSON reply.
 * The string flags is_note and is_collect ("0" or "1") are shared state: click handlers and result
 * methods change them, and changeIV redraws the toolbar icons from them.
 */
package com.zallelin.Home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zallelin.R;
import com.zallelin.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlWebActivity extends Activity implements OnClickListener {
	private static final String TAG = "MySignActivity";
	private HomeImplement homeImp;
	private Handler handler;
	/**
	 * Message codes passed to each search call, which the handler uses to pick the matching result
	 * parser; MSG_eCodeNote loads an existing note, while MSG_geteCodeNote reports a saved note.
	 */
	private static final int MSG_eCodeIndex = 8;
	private static final int MSG_eCodeCollect = 9;
	private static final int MSG_eCodeNote = 10;
	private static final int MSG_geteCodeNote = 11;
	private ImageView iv_share, iv_back, iv_collection, iv_note, iv_close;
	private TextView tv_title;
	private Button bt_comment;
	private WebView webview;
	/**
	 * title defaults to "文档" only when the launching intent has no extras. is_note and is_collect
	 * hold "0" or "1", userId is empty when nobody is signed in, and enoteId is the id copied when
	 * the note popup is opened.
	 */
	private String title = "文档", entity_id, is_note, is_collect, userId,
			enoteId;
	private EditText et_beizhu;

	/**
	 * initHandler(初始化消息管理)
	 */
	private void initHandler() {
		// Each branch casts msg.obj to String, so every search result delivered to this handler
		// must carry the raw JSON reply text.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_eCodeIndex:
					updateziyuan((String) msg.obj);
					break;
				case MSG_eCodeCollect:
					updateUserInfoResult((String) msg.obj);
					break;
				case MSG_eCodeNote:
					ecodeNote((String) msg.obj);
					break;
				case MSG_geteCodeNote:
					updateUserInfoResults((String) msg.obj);
					break;

				}
			}
		};
	}

	/**
	 * goBack(返回事件)
	 * 
	 * @param view
	 */
	public void goBack(View view) {

		finish();
	}

	/**
	 * Picks the note and favourite icons from the flags. A value other than "0" or "1" leaves that
	 * icon as it is, and both flags must be non-null here because equals is called on them.
	 */
	private void changeIV() {
		if (is_note.equals("0")) {
			iv_note.setBackground(getResources().getDrawable(R.drawable.e_pen2));
		} else if (is_note.equals("1")) {
			iv_note.setBackground(getResources().getDrawable(R.drawable.e_pen3));
		}

		if (is_collect.equals("0")) {
			iv_collection.setBackground(getResources().getDrawable(
					R.drawable.e_collect));
		} else if (is_collect.equals("1")) {
			iv_collection.setBackground(getResources().getDrawable(
					R.drawable.e_collect2));
		}
	}

	/**
	 * initViews(初始化组件)
	 */
	void initViews() { // 初始化组件
		// An empty user_id, which is the default here, is what the click handlers treat as "not
		// signed in".
		spLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = spLogin.getString("user_id", "");
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_note = (ImageView) findViewById(R.id.iv_note);
		iv_note.setOnClickListener(this);
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		iv_collection.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Without extras, is_note and is_collect stay null and changeIV would fail on them, so
		// callers are expected to always pass these keys.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			is_note = extras.getString("is_note");
			is_collect = extras.getString("is_collect");
			entity_id = extras.getString("entity_id");
		}
		changeIV();
		tv_title.setText(title);

		// initHandler must run before DownloadData, because the handler is passed into the request
		// and results are dispatched through it.
		homeImp = new HomeImplement();
		initHandler();
		DownloadData();
	}

	/**
	 * DownloadData(网络请求接口)
	 */
	private void DownloadData() {
		Logger.e(TAG, "===========ScanMeanDailActivity.geteCode()=============" + entity_id);
		// 获取参数
		Map<String, String> params = new HashMap<String, String>();
		// The server looks the resource up only by its id. The reply is handled by updateziyuan
		// through MSG_eCodeIndex.
		params.put("id", entity_id);

		// 请求数据
		homeImp.search(UrlWebActivity.this, handler,
				HomeUrlPath.URL_eCodeResource, params, MSG_eCodeIndex);
	}

	/**
	 * notePopupWindow(标记事件)
	 * 
	 * @param note
	 */
	private void notePopupWindow(String note) {
		// 加载布局
		View view = LayoutInflater.from(UrlWebActivity.this).inflate(
				R.layout.ecodenote_popo, null);

		// 查找组件
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);
		
		// The combined multi-line type, top gravity and disabled horizontal scrolling set below
		// make the note field wrap text downward like a text area.
		et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT);                
		et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);   
		et_beizhu.setGravity(Gravity.TOP);//顶部对齐    
		et_beizhu.setSingleLine(false);                                             
		et_beizhu.setHorizontallyScrolling(false); 
		bt_comment = (Button) view.findViewById(R.id.bt_comment);

		iv_close.setOnClickListener(this);
		bt_comment.setOnClickListener(this);
		// note is the server's msg from ecodeNote, so any existing note is prefilled for editing;
		// an empty string leaves the field blank.
		if(!"".equals(note)){
			et_beizhu.setText(note);
		}
		// A new window is built on every call. It is focusable so the EditText can take keyboard
		// input.
		notePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		notePopupWindow.setOutsideTouchable(true);
		notePopupWindow.setFocusable(true);
		// A background drawable is set so that setOutsideTouchable can dismiss the window when the
		// user touches outside it.
		notePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (!notePopupWindow.isShowing()) {
			// 以下拉方式显示popupwindow
			notePopupWindow.showAsDropDown(iv_note, 0, 0);
		}
	}
	private PopupWindow sharePopupWindow, notePopupWindow;

	/**
	 * sharePopupWindow(分享事件)
	 * 
	 * @param parentView
	 */
	private void sharePopupWindow(View parentView) {
		// 加载布局
		View view = LayoutInflater.from(UrlWebActivity.this).inflate(
				R.layout.video_share, null);
		// 查找组件
		ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		ll_qq_zone = (LinearLayout) view.findViewById(R.id.ll_qq_zone);
		ll_weixin_friend = (LinearLayout) view
				.findViewById(R.id.ll_weixin_friend);
		ll_weixin_friend_circle = (LinearLayout) view
				.findViewById(R.id.ll_weixin_friend_circle);
		ll_weibo_sina = (LinearLayout) view.findViewById(R.id.ll_weibo_sina);
		ll_qq.setOnClickListener(this);
		ll_qq_zone.setOnClickListener(this);
		ll_weixin_friend.setOnClickListener(this);
		ll_weixin_friend_circle.setOnClickListener(this);
		ll_weibo_sina.setOnClickListener(this);
		// Tapping the popup's backdrop, outside the platform buttons, closes the share window.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSharePressBack();
			}
		});
		// The window is created only on the first call and reused afterwards. It stays
		// non-focusable, and outside touches dismiss it.
		if (sharePopupWindow == null) {
			sharePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			sharePopupWindow.setFocusable(false);
			// 设置允许在外点击消失
			sharePopupWindow.setOutsideTouchable(true);

		}
		if (!sharePopupWindow.isShowing()) {
			sharePopupWindow.showAsDropDown(parentView, 0, 0);
		}
	}

	
	/**
	 * Percent-encodes only characters above 255 and copies the rest unchanged, so spaces and
	 * reserved ASCII pass through. For example, '中' (U+4E2D) becomes the UTF-8 bytes E4 B8 AD and
	 * is appended as "%E4%B8%AD".
	 */
	public String Utf8URLencode(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= 0 && ch <= 255) {
                result.append(ch);
            } else {
                // If getBytes throws, b stays empty and that character is dropped from the result.
                byte[] b = new byte[0];
                try {
                    b = Character.toString(ch).getBytes("UTF-8");
                } catch (Exception ex) {
                }
                for (int j = 0; j < b.length; j++) {
                    // Java bytes are signed, so a byte such as 0xE4 reads as -28; adding 256 gives
                    // 228, which prints as "E4". Every byte of a non-ASCII UTF-8 sequence is at
                    // least 0x80, so each one always yields two hex digits.
                    int k = b[j];
                    if (k < 0) {
                        k += 256;
                    }
                    result.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return result.toString();
    }
	/**
	 * onnotePressBack(关闭标记)
	 */
	public boolean onnotePressBack() {
		// Returns true only if a visible note window was actually dismissed.
		boolean flag = false;
		if (notePopupWindow != null && notePopupWindow.isShowing()) {
			notePopupWindow.dismiss();
			flag = true;
		}
		return flag;
	}

	/**
	 * onSharePressBack(关闭分享)
	 */
	public boolean onSharePressBack() {
		// Same contract as onnotePressBack: true only when a visible share window was closed.
		boolean flag = false;
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			flag = true;
		}
		return flag;
	}

	// 分享
	private static final String coverUrl = "http://www.edu-portal.example/Public/images/logo.png"; // 网络图片地址
	private LinearLayout ll_qq, ll_qq_zone, ll_weixin_friend,
			ll_weixin_friend_circle, ll_weibo_sina; // 各个平台的布局
	/**
	 * Shared link used by every share method. updateziyuan replaces it with the loaded resource's
	 * URL, so this default is shared only if that reply never succeeded.
	 */
	private String url = "http://www.edu-portal.example/";

	/**
	 * shareToQQ(分享到QQ)
	 */
	private void shareToQQ() {
		// ShareParams可以设置分享的属性
		ShareParams sp = new ShareParams();
		sp.setTitle(title);// 分享的标题
		sp.setTitleUrl(url); // 标题的超链接
		// The body text is the title, two spaces, then the link, for example "文档  " followed by
		// the URL.
		sp.setText(title + "  " + url); // 分享的内容
		sp.setImageUrl(coverUrl);// 分享网络图片

		sp.setUrl(url);
		sp.setSite("示例学堂");// 站点名称

		Platform qzone = ShareSDK.getPlatform(QQ.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener());
		// 执行第三方分享
		qzone.share(sp);
	}

	/**
	 * shareToQzone(分享到QQ空间)
	 */
	private void shareToQzone() {
		// ShareParams可以设置分享的属性
		ShareParams sp = new ShareParams();
		sp.setTitle(title);// 分享的标题
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(title + "  " + url); // 分享的内容
		sp.setImageUrl(coverUrl);// 分享网络图片

		sp.setUrl(url);
		sp.setSite("示例学堂");// 站点名称

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener());
		// 执行第三方分享
		qzone.share(sp);
	}

	/**
	 * shareToSinaWeibo(分享到新浪微博)
	 */
	private void shareToSinaWeibo() {
		// ShareParams可以设置分享的属性
		ShareParams sp = new ShareParams();
		sp.setTitle(title);// 分享的标题
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(title + "  " + url); // 分享的内容
		sp.setImageUrl(coverUrl);// 分享网络图片

		sp.setUrl(url);
		sp.setSite("示例学堂");// 站点名称

		Platform qq = ShareSDK.getPlatform(SinaWeibo.NAME);
		qq.setPlatformActionListener(new MyPlatformActionListener());
		// 执行第三方分享
		qq.share(sp);
	}

	/**
	 * shareToWeiXin(分享到微信)
	 */
	private void shareToWeiXin(int i) {
		// 1 shares to a WeChat friend and 2 to WeChat Moments; any other value does nothing. Both
		// use SHARE_WEBPAGE so the link is sent as a web page card.
		if (1 == i) {
			// ShareParams可以设置分享的属性
			ShareParams sp = new ShareParams();
			sp.setTitle(title);// 分享的标题
			sp.setTitleUrl(url); // 标题的超链接
			sp.setText(title + "  " + url); // 分享的内容
			sp.setImageUrl(coverUrl);// 分享网络图片
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(url);
			sp.setSite("示例学堂");// 站点名称

			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(new MyPlatformActionListener());
			// 执行第三方分享
			wechat.share(sp);
		} else if (2 == i) {
			// ShareParams可以设置分享的属性
			ShareParams sp = new ShareParams();
			sp.setTitle(title);// 分享的标题
			sp.setTitleUrl(url); // 标题的超链接
			sp.setText(title + "  " + url); // 分享的内容
			sp.setImageUrl(coverUrl);// 分享网络图片
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(url);
			sp.setSite("示例学堂");// 站点名称

			Platform wxcircle = ShareSDK.getPlatform(WechatMoments.NAME);
			wxcircle.setPlatformActionListener(new MyPlatformActionListener());
			// 执行第三方分享
			wxcircle.share(sp);
		}
	}

	// 监听分享回调
	class MyPlatformActionListener implements PlatformActionListener {
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {

		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// 输出手机上没安装第三方客户端的错误提示
			String string1 = t.getClass().getSimpleName();
			plat.getClass().getSimpleName();
			String string;
			if ("WechatClientNotExistException".equals(string1)) {
				string = "没有安装微信客户端";
			} else if ("QQClientNotExistException".equals(string1)) {
				string = "没有安装QQ客户端";
			} else {
				string = "分享失败";
			}

			// The toast is posted with runOnUiThread so it is shown on the UI thread whichever
			// thread delivers the callback.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(UrlWebActivity.this, string, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

		@Override
		public void onCancel(Platform plat, int action) {
			// 操作撤销
		}
	}

	/**
	 * onClick(点击事件)
	 */
	@Override
	public void onClick(View v) {
		
		String commen;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 分享事件
		case R.id.ll_qq: // 分享到QQ好友
			shareToQQ();
			onSharePressBack();
			break;
		case R.id.ll_qq_zone: // 分享到QQ空间
			shareToQzone();
			onSharePressBack();
			break;
		case R.id.ll_weixin_friend: // 分享到微信好友
			shareToWeiXin(1);
			onSharePressBack();
			break;
		case R.id.ll_weixin_friend_circle: // 分享到微信朋友圈
			shareToWeiXin(2);
			onSharePressBack();
			break;
		case R.id.ll_weibo_sina: // 分享到新浪微博
			shareToSinaWeibo();
			onSharePressBack();
			break;
		case R.id.iv_close:
             onnotePressBack();
			break;
		case R.id.bt_comment:
			// Saving always sends content to the note endpoint, even when empty. The non-empty
			// branch sets is_note to "1" and the empty branch sets it to "0", and the icon is
			// redrawn only when updateUserInfoResults sees status 1.
			commen=et_beizhu.getText().toString();
			Log.e("toa", "---"+commen);
			if(!"".equals(commen)){
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("id", enoteId);
				params2.put("user_id", userId);
				params2.put("content", commen);
				homeImp.search(UrlWebActivity.this, handler,
						HomeUrlPath.URL_eCodeNote, params2, MSG_geteCodeNote);
				if(is_note.equals("0")){
					is_note = "1";
				}
				// The popup closes right away, without waiting for the server reply.
				onnotePressBack();
			}else{
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("id", enoteId);
				params2.put("user_id", userId);
				params2.put("content", commen);
				homeImp.search(UrlWebActivity.this, handler,
						HomeUrlPath.URL_eCodeNote, params2, MSG_geteCodeNote);
				if(is_note.equals("1")){
					is_note = "0";
				}
				onnotePressBack();
			}
			break;
		case R.id.iv_note:
			// Opening the note editor first asks the server for the current note without content,
			// and its reply opens the popup through ecodeNote. enoteId is set here, so bt_comment
			// can only send a real id after this branch has run.
			if(!"".equals(userId)){
				Logger.e(TAG, "===========id============"+entity_id);
				enoteId = entity_id;
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("id", entity_id);
				params1.put("user_id",userId);
				homeImp.search(UrlWebActivity.this, handler,
						HomeUrlPath.URL_eCodeNote, params1, MSG_eCodeNote);
				
			}else{
				Toast.makeText(this, "登录后才能编辑", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_collection:
			// The server toggles the favourite. The local is_collect flag flips only after
			// updateUserInfoResult gets status 1.
			if(!"".equals(userId)){
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("id", entity_id);
				params2.put("user_id", userId);
				homeImp.search(UrlWebActivity.this, handler,
						HomeUrlPath.URL_eCodeCollect, params2, MSG_eCodeCollect);
			}else{
				Toast.makeText(this, "登录后才能收藏", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_share:
			if(!"".equals(userId)){
				sharePopupWindow(v);
			}else{
				Toast.makeText(this, "登录后才能分享", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urlweb);
		initViews();
	}

	/**
	 * Expects status as a JSON integer and, on success, url as a string; any other status shows
	 * the server's msg. A malformed reply is only logged.
	 */
	void updateziyuan(String result) {
		try {
			JSONObject object = new JSONObject(result);
			Integer status = (Integer) object.get("status");
			if (status == 1) {
				url = (String) object.get("url");
				if(!url.contains("http")){
					url = "http://"+url;
				}
                webview = (WebView) findViewById(R.id.webview);
				
				// The Chinese or other non-Latin-1 characters in the path are percent-encoded
				// first, so the WebView receives an ASCII-safe address.
				webview.loadUrl(Utf8URLencode(url));
				webview.setWebViewClient(new HelloWebViewClient());
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setSupportZoom(true);
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
				webview.getSettings().setDefaultFontSize(18);
																		
			} else {
				Toast.makeText(this, (String) object.get("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private SharedPreferences spLogin;

	

	/**
	 * updateUserInfoResult(更改用户收藏资料)
	 * 
	 * @param result
	 */
	void updateUserInfoResult(String result) {
		try {

			JSONObject object = new JSONObject(result);
			Integer status = (Integer) object.get("status");
			String msg = (String) object.get("msg");
			// On status 1, is_collect flips between "0" and "1" to mirror the server-side toggle.
			// The server's msg is shown either way.
			if (status == 1) {

				if (is_collect.equals("0")) {
					is_collect = "1";
				} else if (is_collect.equals("1")) {
					is_collect = "0";
				}

				changeIV();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

	/**
	 * ecodeNote(标记)
	 * 
	 * @param result
	 */ void ecodeNote(String result) {
		try {

			JSONObject object = new JSONObject(result);
			Integer status = (Integer) object.get("status");
			String msg = (String) object.get("msg");
			// status 1 opens the note popup with msg as the existing note text. Any other status
			// gives no feedback.
			if (status == 1) {
				notePopupWindow(msg);
			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}
	/**
	 * updateUserInfoResults(更改用户标记资料)
	 * 
	 * @param result
	 */
	void updateUserInfoResults(String result) {
		try {

			JSONObject object = new JSONObject(result);
			Integer status = (Integer) object.get("status");
			String msg = (String) object.get("msg");
			// is_note was already changed in onClick, so a successful reply only needs to redraw
			// the icons.
			if (status == 1) {

				changeIV();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}
	private JSONObject object;
	/**
	 * Loads every clicked link inside this WebView and returns true, so navigation stays in the
	 * activity instead of opening an external browser.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
