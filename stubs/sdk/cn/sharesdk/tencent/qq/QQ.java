// Stand-in for the ShareSDK (MobTech) QQ platform: its name, and the demo account
// that a login here signs in when the "sharesdk.account" property is unset.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ() {
		super(NAME, "qq_demo_openid", "QQ用户");
	}
}
