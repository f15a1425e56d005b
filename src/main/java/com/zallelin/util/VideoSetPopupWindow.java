/*
 * Builds a full-screen, focusable popup over a translucent black backdrop holding two buttons from
 * the videoset layout. It does not show itself, so the caller displays it. One button only
 * dismisses the popup. The other runs the click listener supplied by the caller, which must
 * dismiss the popup itself if needed.
 */
package com.zallelin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zallelin.R;

public class VideoSetPopupWindow extends PopupWindow {

	private Button bt_tzbf;
	private View mMenuView;
	private Button bt_jxbo;

	@SuppressWarnings("deprecation")
	public VideoSetPopupWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.videoset_popupwindow, null);
		bt_tzbf = (Button) mMenuView.findViewById(R.id.bt_tzbf);
		bt_jxbo = (Button) mMenuView.findViewById(R.id.bt_jxbo);
		// 设置按钮监听
		bt_tzbf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		bt_jxbo.setOnClickListener(itemsOnClick);

		// 设置弹窗口的属性
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 拦截弹窗内的触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true consumes every touch on the popup's view, so touching outside the
			// buttons does not dismiss it.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
	}

}
