// Stand-in for the Vitamio player SDK's Log helper: forwards to android.util.Log under Vitamio's
// tag, formatting msg with args when args are given.
package io.vov.vitamio.utils;

public class Log {

	public static final String TAG = "Vitamio[Player]";

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, args.length == 0 ? msg : String.format(msg, args));
	}
}
