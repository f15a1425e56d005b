// Stand-in for the Vitamio player SDK: its native-library check. Here playback runs on Android's
// own VideoView (the project's player classes), so there are no native libraries to unpack and the
// check always passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** true: the player can be used now. */
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
