/*
 * Shows an about screen with the installed version name and a share entry, which opens a
 * full-screen popup of five share targets once a user id is stored in the "login" preferences.
 * Each target builds ShareSDK parameters from the fixed title, description, link and cover image,
 * sends them to one platform, and then closes the popup. Outcomes return through a listener:
 * success shows a toast via runOnUiThread, while errors become a message posted to a Handler that
 * shows it. The back key and a tap on the popup background both close the popup before back
 * reaches the activity.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zallelin.R;

import java.util.HashMap;

public class AboutUsActivity extends Activity implements View.OnClickListener {

	/**
	 * What value marking a Message from the share listener's onError, so the handler shows its
	 * String obj as a toast.
	 */
	private static final int SHARE_ERROR = 101;
	private SharedPreferences sp;
	private String userId;
	/**
	 * Used as the title link, the site link, the webpage URL, and inside the text for targets that
	 * take only text.
	 */
	private static final String shareUrl = "http://www.app-download.example/zyinfo.php?id=139";
	private static final String coverUrl = "http://www.app-download.example/Public/images/logo.png";
	private PopupWindow sharePopupWindow;
	private LinearLayout ll_qq;
	private LinearLayout ll_qq_zone;
	private LinearLayout ll_weixin_friend;
	private LinearLayout ll_weixin_friend_circle;
	private LinearLayout ll_weibo_sina;
	private static final String title = "晨曦课堂";
	private static final String description = "点击进入晨曦课堂app下载页面";
	private ImageView iv_back;
	private TextView tv_versionName;
	private LinearLayout ll_share;

	/**
	 * Created as the activity is constructed, so errors reported from any thread are shown through
	 * this handler.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_ERROR:
				Toast.makeText(AboutUsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Falls back to an empty string if the package lookup fails, so the label then shows only its
	 * prefix.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void sharePopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.video_share, null);

		ll_qq = (LinearLayout) contentView.findViewById(R.id.ll_qq);
		ll_qq_zone = (LinearLayout) contentView.findViewById(R.id.ll_qq_zone);
		ll_weixin_friend = (LinearLayout) contentView.findViewById(R.id.ll_weixin_friend);
		ll_weixin_friend_circle = (LinearLayout) contentView.findViewById(R.id.ll_weixin_friend_circle);
		ll_weibo_sina = (LinearLayout) contentView.findViewById(R.id.ll_weibo_sina);

		ll_qq.setOnClickListener(this);
		ll_qq_zone.setOnClickListener(this);
		ll_weixin_friend.setOnClickListener(this);
		ll_weixin_friend_circle.setOnClickListener(this);
		ll_weibo_sina.setOnClickListener(this);

		// A tap on any part of the popup that is not a share row dismisses it.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSharePressBack();
			}
		});
		// Only the first call creates the popup, sized to fill the window; later calls reuse it.
		if (sharePopupWindow == null) {
			sharePopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Not focusable, so key events reach this activity's onKeyDown, where back closes the
			// popup.
			sharePopupWindow.setFocusable(false);
			sharePopupWindow.setOutsideTouchable(true);
		}

		// Guards against showing the popup a second time while it is already visible.
		if (!sharePopupWindow.isShowing()) {
			sharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * QQ friends share: title, title link, text and network image.
	 */
	private void shareToQQ() {
        Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setText(description);
		sp.setImageUrl(coverUrl);
		Platform qzone = ShareSDK.getPlatform(QQ.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener());
		qzone.share(sp);
        
    }

	/**
	 * QZone takes the same fields as QQ plus a site name and site URL.
	 */
	private void shareToQzone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setText(description);
		sp.setImageUrl(coverUrl);// 网络图片地址
		sp.setSite("晨曦课堂");
		sp.setSiteUrl(shareUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener());
		qzone.share(sp);

	}

	private void shareToSinaWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Weibo gets only text and an image, so the link is appended to the text.
		sp.setText(description + " " + shareUrl);
		sp.setImageUrl(coverUrl);
		Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		sinaWeibo.setPlatformActionListener(new MyPlatformActionListener());
		sinaWeibo.share(sp);
	}

	private void shareToWechat() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// 添加微信的标题
		sp.setTitle(title);
		// 添加微信的内容
		sp.setText(description);// 设置分享文本
		// 添加微信标题进去后的链接
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setImageUrl(coverUrl);//网络图片地址
		// SHARE_WEBPAGE with setUrl makes the WeChat message a link card.
		sp.setShareType(Platform.SHARE_WEBPAGE);

		sp.setUrl(shareUrl);
		// 分享给微信朋友
		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		weChat.setPlatformActionListener(new MyPlatformActionListener());
		weChat.share(sp);
	}

	/**
	 * Same webpage card as shareToWechat, but the link is also written into the text and image
	 * data is set from a decoded file.
	 */
	private void shareToWechatMoments() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// 添加微信的标题
						sp.setTitle(title);
						// 添加微信的内容
						sp.setText(description +"  "+ shareUrl);//设置分享文本

						sp.setTitleUrl(shareUrl); // 标题的超链接
						
						sp.setImageUrl(coverUrl);//网络图片地址

						sp.setShareType(Platform.SHARE_WEBPAGE);
						sp.setUrl(shareUrl);

						sp.setImageData(BitmapFactory.decodeFile("/assets/logo/ic_launcher.png"));

						// 分享到微信朋友圈
						Platform weChatFriends = ShareSDK.getPlatform(WechatMoments.NAME);
						weChatFriends.setPlatformActionListener(new MyPlatformActionListener());
						weChatFriends.share(sp);

	}
	/**
	 * Handles both the activity's own views and the popup rows; each share row starts the share
	 * and closes the popup at once, and the outcome arrives later through the listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_qq:// QQ好友
			shareToQQ();
			onSharePressBack();
			break;
		case R.id.ll_qq_zone:// QQ 空间
			shareToQzone();
			onSharePressBack();
			break;
		case R.id.ll_weixin_friend:// 微信好友
			shareToWechat();
			onSharePressBack();
			break;
		case R.id.ll_weixin_friend_circle:// 微信朋友圈
			shareToWechatMoments();
			onSharePressBack();
			break;
		case R.id.ll_weibo_sina:// 新浪微博
			shareToSinaWeibo();
			onSharePressBack();
			break;
		case R.id.ll_share:
			// An empty user id is the default read in onCreate when no login is stored, so sharing
			// is refused.
			if("".equals(userId))
				Toast.makeText(this, "登录后才能推荐", Toast.LENGTH_SHORT).show();
			else
				sharePopupWindow();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_about);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		// Read once at creation; a login made while this screen stays open is not seen until the
		// activity is recreated.
		userId = sp.getString("user_id", "");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);
		tv_versionName.setText("当前版本：" + getVersionName());
		iv_back.setOnClickListener(this);
		ll_share.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			// Back is consumed only when a popup was actually closed; otherwise the activity's
			// default handling runs.
			if (onSharePressBack()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only if it dismissed a showing popup, letting callers tell whether back was
	 * used up.
	 */
	public boolean onSharePressBack() {
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			return true;
		}
		return false;

	}

	/**
	 * A new instance is attached for every share, so each callback belongs to one share request.
	 */
	class MyPlatformActionListener implements PlatformActionListener {

		public MyPlatformActionListener() {
		}

		@Override
		public void onCancel(Platform platform, int action) {

		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			// Posts the toast to the UI thread, whatever thread the completion callback runs on.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(AboutUsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// Compares exception simple names as strings, so only client-missing errors for WeChat
			// and QQ get specific text; anything else shows the generic failure.
			String expName = throwable.getClass().getSimpleName();
            String platName = platform.getClass().getSimpleName();
            String msg = "分享失败";
            if ("WechatClientNotExistException".equals(expName)) {
                msg = "没有安装微信客户端";
            }else if("QQClientNotExistException".equals(expName)){
                msg="没有安装QQ客户端";
            }
            Message message = new Message();
            message.obj = msg;
            message.what = SHARE_ERROR;
            mHandler.sendMessage(message);
		}

	}

}
