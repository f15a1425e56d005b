// Stand-in for the ShareSDK (MobTech) framework: the callback a Platform reports a share or a
// login to. Here the stand-in Platform always calls it on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
