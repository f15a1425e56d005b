// Stand-in for the ShareSDK (MobTech) framework: one social platform (QQ, QZone, Sina Weibo,
// WeChat, WeChat Moments). No sign-in or share service is reached. share() completes at once;
// showUser() signs in the account that the System properties "sharesdk.account" (user id / openid),
// "sharesdk.nickname", "sharesdk.gender" and "sharesdk.unionid" name, or else the platform's fixed
// demo account. Every callback runs on a worker thread, as the SDK's do.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final String demoUserId;
	private final String demoUserName;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(String name, String demoUserId, String demoUserName) {
		this.name = name;
		this.demoUserId = demoUserId;
		this.demoUserName = demoUserName;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** true: web authorization only, false: client SSO first. No effect here. */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	/** Shares the params; the share always completes, the result echoes what was shared. */
	public void share(ShareParams params) {
		final HashMap<String, Object> res = new HashMap<String, Object>(params.toMap());
		deliver(ACTION_SHARE, res);
	}

	/** account null: signs in and reads the signed-in user's own profile. */
	public void showUser(String account) {
		String userId = System.getProperty("sharesdk.account", demoUserId);
		String nickname = System.getProperty("sharesdk.nickname", demoUserName);
		String gender = System.getProperty("sharesdk.gender", "m");
		db.set(userId, nickname, gender);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", userId);
		res.put("nickname", nickname);
		res.put("gender", gender);
		res.put("unionid", System.getProperty("sharesdk.unionid", userId));
		deliver(ACTION_USER_INFOR, res);
	}

	/** Signs the account out; the next showUser signs in again. */
	public void removeAccount(boolean removeCookie) {
		db.set(null, null, null);
	}

	private void deliver(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		}, "ShareSDK").start();
	}

	/** What to share: a map of named values, as the SDK keeps them. */
	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public ShareParams() {
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImageData(android.graphics.Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public HashMap<String, Object> toMap() {
			return params;
		}
	}
}
