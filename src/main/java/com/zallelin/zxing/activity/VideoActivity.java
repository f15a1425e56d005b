package com.zallelin.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallelin.R;
import com.zallelin.util.URL_Path;

/**
 * 扫码视频页: opened by ScanCodeActivity for the demo code 12345672. Shows the site's video page
 * for that code in a WebView; when the page's player goes full screen, its view replaces the page
 * in videoLayout until the player leaves full screen or Back is pressed.
 */
public class VideoActivity extends Activity {

	/** The scanned demo code whose video page is shown. */
	private static final String VIDEO_CODE = "12345672";

	private View nonVideoLayout;
	private ViewGroup videoLayout;
	private View videoLoading;
	private WebView webView;
	private VideoChromeClient chromeClient;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scancode_webview);
		nonVideoLayout = findViewById(R.id.nonVideoLayout);
		videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		videoLoading = findViewById(R.id.videoLoading);
		webView = (WebView) findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Let the page start its video without a second tap.
		settings.setMediaPlaybackRequiresUserGesture(false);
		webView.setWebViewClient(new WebViewClient());
		chromeClient = new VideoChromeClient();
		webView.setWebChromeClient(chromeClient);
		// Same page address pattern as the video share links: base + "video/" + id + ".html".
		webView.loadUrl(URL_Path.IP_PortNumber + "video/" + VIDEO_CODE + ".html");
	}

	private class VideoChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			videoLoading.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customView = view;
			customViewCallback = callback;
			nonVideoLayout.setVisibility(View.GONE);
			videoLayout.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			videoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			videoLayout.removeView(customView);
			videoLayout.setVisibility(View.GONE);
			nonVideoLayout.setVisibility(View.VISIBLE);
			customView = null;
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves full screen, then goes back in the page history.
			if (customView != null) {
				chromeClient.onHideCustomView();
				return true;
			}
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
