// Stand-in for the ShareSDK (MobTech) Sina Weibo platform: its name, and the demo account
// that a login here signs in when the "sharesdk.account" property is unset.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, "sina_demo_uid", "微博用户");
	}
}
