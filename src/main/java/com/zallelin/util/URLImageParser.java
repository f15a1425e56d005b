package com.zallelin.util;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Html image getter that gives no drawable, so Html shows its placeholder for each image.
 */
public class URLImageParser implements Html.ImageGetter {

	@Override
	public Drawable getDrawable(String source) {
		return null;
	}
}
