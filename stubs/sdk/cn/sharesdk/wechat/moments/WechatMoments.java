// Stand-in for the ShareSDK (MobTech) WeChat Moments platform: its name, and the demo account
// that a login here signs in when the "sharesdk.account" property is unset.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME, "moments_demo_openid", "朋友圈用户");
	}
}
