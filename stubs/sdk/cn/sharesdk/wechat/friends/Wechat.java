// Stand-in for the ShareSDK (MobTech) WeChat platform: its name, and the demo account
// that a login here signs in when the "sharesdk.account" property is unset.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME, "wechat_demo_openid", "微信用户");
	}
}
