// Stand-in for the ShareSDK (MobTech) QQ Zone platform: its name, and the demo account
// that a login here signs in when the "sharesdk.account" property is unset.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone() {
		super(NAME, "qzone_demo_openid", "QQ空间用户");
	}
}
