package com.valnerel.ecode;

import android.content.Context;

import java.io.File;

/**
 * Where the e-code camera keeps the picture it takes.
 */
public class FileUtil {

	/**
	 * pic.jpg in the app's private files folder (no storage permission needed). The file itself
	 * is written only when a picture is taken.
	 */
	public static File getSaveFile(Context context) {
		return new File(context.getFilesDir(), "pic.jpg");
	}
}
