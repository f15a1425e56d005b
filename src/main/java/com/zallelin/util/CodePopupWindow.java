package com.zallelin.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zallelin.R;

/**
 * The reply box of a post: an input (et_counts), a send button (tv_comm) and an add-image
 * button (bt_insetig); both buttons go to the caller's listener. The caller shows it.
 */
public class CodePopupWindow extends PopupWindow {

	private View mMenuView;

	public CodePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.code_popupwindow, null);
		mMenuView.findViewById(R.id.tv_comm).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.bt_insetig).setOnClickListener(itemsOnClick);
		// 设置弹窗口的属性
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the input takes the keyboard; a touch outside closes it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
}
