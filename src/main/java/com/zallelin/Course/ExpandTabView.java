/*
 * Horizontal bar of equal-width toggle tabs, each opening its own panel view inside one shared
 * PopupWindow dropped below the bar. selectPosition is the shared state: openPanel sets it, and
 * onDismiss or closePanel reset it to -1. After every change, updateChecked syncs the buttons to
 * it. Panels that implement ViewBaseAction get show() when opened and hide() when dismissed.
 * setValue must run before any tab can be tapped, and it rebuilds all tabs from scratch.
 */
package com.zallelin.Course;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.zallelin.R;

import java.util.ArrayList;

/**
 * 课程筛选的顶部导航条：每个标签是一个 ToggleButton，点击后在导航条下方弹出对应的筛选面板，
 * 再次点击同一标签或调用 onPressBack() 时收起。
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private static final String TAG = "ExpandTabView";
	/**
	 * Index i here matches index i in mViewArray.
	 */
	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private FrameLayout mPanel; // 弹出面板的容器
	private PopupWindow mPopupWindow;
	/** Index of the open tab, or -1 when no panel is shown. */
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * One tab per title; viewArray.get(i) is the panel that tab i opens, so both lists must have
	 * the same order.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Closing first means no panel from the old tab set stays shown with an index that no
		// longer fits.
		closePanel();
		removeAllViews();
		mToggleButtons.clear();
		mViewArray.clear();
		mViewArray.addAll(viewArray);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < textArray.size(); i++) {
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
			setButtonText(tButton, textArray.get(i));
			final int position = i;
			tButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ToggleButton has already flipped its own checked state on the tap; both
					// branches end in updateChecked, which overwrites that with the
					// selectPosition-based state.
					if (selectPosition == position) {
						closePanel();
					} else {
						openPanel(position);
					}
				}
			});
			// Width 0 with weight 1 splits the bar evenly, so three tabs each get a third.
			addView(tButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mToggleButtons.add(tButton);
		}
	}

	/**
	 * 收起弹出的面板；返回 true 表示确实收起了一个面板
	 */
	public boolean onPressBack() {
		// Returns false when nothing is shown, so the caller can handle back itself.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			closePanel();
			return true;
		}
		return false;
	}

	/**
	 * Title of tab position, or "" when there is no such tab.
	 */
	public String getTitle(int position) {
		// With three tabs, getTitle(3) and getTitle(-1) both return "".
		if (position >= 0 && position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	public void setTitle(String valueText, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			setButtonText(mToggleButtons.get(position), valueText);
		}
	}

	@Override
	public void onDismiss() {
		// Only the panel that was open is told to hide; the range check skips this when nothing
		// was open (-1).
		if (selectPosition >= 0 && selectPosition < mViewArray.size()
				&& mViewArray.get(selectPosition) instanceof ViewBaseAction) {
			((ViewBaseAction) mViewArray.get(selectPosition)).hide();
		}
		selectPosition = -1;
		updateChecked();
	}

	/** A ToggleButton shows textOn or textOff by state, so all three are set together. */
	private void setButtonText(ToggleButton tButton, String text) {
		tButton.setTextOn(text);
		tButton.setTextOff(text);
		tButton.setText(text);
	}

	private void openPanel(int position) {
		// The popup and its frame are made on the first open and reused after that; the frame
		// holds one panel at a time.
		if (mPanel == null) {
			mPanel = new FrameLayout(getContext());
			mPopupWindow = new PopupWindow(mPanel, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
			mPopupWindow.setOnDismissListener(this);
		}
		// Dismissing here runs onDismiss, which hides the previous panel and clears the old
		// selection before the new one is set.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		View view = mViewArray.get(position);
		mPanel.removeAllViews();
		// A View can have only one parent, so it is detached first; otherwise addView would throw
		// IllegalStateException.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mPanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Set before show() and updateChecked so the checked button matches the panel being
		// opened.
		selectPosition = position;
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		updateChecked();
		// Anchored to the bar itself, so the full-width panel appears directly under the tabs.
		mPopupWindow.showAsDropDown(this);
	}

	private void closePanel() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss(); // onDismiss resets the selection
		} else {
			// With no popup showing there is no dismiss to fire onDismiss, so the reset is done
			// directly.
			selectPosition = -1;
			updateChecked();
		}
	}

	private void updateChecked() {
		for (int i = 0; i < mToggleButtons.size(); i++) {
			// At most one button ends up checked, and none when selectPosition is -1.
			mToggleButtons.get(i).setChecked(i == selectPosition);
		}
	}
}
