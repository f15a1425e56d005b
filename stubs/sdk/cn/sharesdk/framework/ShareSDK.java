// Stand-in for the ShareSDK (MobTech) framework entry point: hands out one Platform object per
// platform name, kept for the life of the process so a login stays readable through getDb().
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/** The platform named name (QQ.NAME etc.), or null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			if (QQ.NAME.equals(name)) {
				p = new QQ();
			} else if (QZone.NAME.equals(name)) {
				p = new QZone();
			} else if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo();
			} else if (Wechat.NAME.equals(name)) {
				p = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				p = new WechatMoments();
			} else {
				return null;
			}
			PLATFORMS.put(name, p);
		}
		return p;
	}
}
