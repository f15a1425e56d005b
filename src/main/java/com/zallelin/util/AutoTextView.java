/*
 * A TextSwitcher that builds its own single-line text rows and swaps text with a vertical slide.
 * The constructor installs itself as the view factory and prepares two 500 ms translate
 * animations. next() installs them so the following setText slides the old text up and out while
 * the new text rises from below.
 */
package com.zallelin.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 滚动显示标题的TextView: next() makes the following setText(...) roll up from below.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final long DURATION = 500;

	private Animation mInUp;
	private Animation mOutUp;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before any setText, since setFactory builds the switcher's two child TextViews
		// through makeView.
		setFactory(this);
		// A fromY of 1.0 relative to self starts the new text one full row height below its place.
		mInUp = createAnim(1.0f, 0f);
		mOutUp = createAnim(0f, -1.0f);
	}

	private Animation createAnim(float fromY, float toY) {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		// Without fill-after, each child snaps back to its layout position once its slide ends.
		anim.setFillAfter(false);
		return anim;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		t.setTextColor(Color.parseColor("#333333"));
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return t;
	}

	/**
	 * 向上滚动到下一条
	 */
	public void next() {
		// The identity checks leave already installed animations alone, so repeated next() calls
		// only set them once.
		if (getInAnimation() != mInUp) {
			setInAnimation(mInUp);
		}
		if (getOutAnimation() != mOutUp) {
			setOutAnimation(mOutUp);
		}
	}
}
