/*
 * Builds the change-avatar dialog from my_set_head. The Builder collects a title, two option texts
 * and a cancel text, each with its own listener. create() inflates the layout and wires all three
 * entries through CustomDialog.Builder.bindButton, so an entry with null text is hidden. A click
 * calls that entry's listener with the dialog and an index, or dismisses the dialog when the
 * listener is null.
 */
package com.zallelin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallelin.R;

/**
 * 修改头像对话框: a title, two choices (拍照上传 / 选择本地照片) and a cancel button
 */
public class HeadDialog extends Dialog {

	public HeadDialog(Context context) {
		super(context);
	}

	public HeadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String oneText;
		private String twoText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener oneClickListener;
		private DialogInterface.OnClickListener twoClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** 第一个选项 */
		public Builder setOneText(String oneText, DialogInterface.OnClickListener listener) {
			this.oneText = oneText;
			this.oneClickListener = listener;
			return this;
		}

		/** 第二个选项 */
		public Builder setTwoText(String twoText, DialogInterface.OnClickListener listener) {
			this.twoText = twoText;
			this.twoClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建对话框; an entry with no text is hidden. The choices report which = 0 and 1.
		 */
		public HeadDialog create() {
			// Uses the same R.style.Dialog theme as CustomDialog, so both dialogs look alike.
			final HeadDialog dialog = new HeadDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_set_head, null);
			dialog.setContentView(layout);

			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			TextView tv_one = (TextView) layout.findViewById(R.id.tv_text_view_1);
			TextView tv_two = (TextView) layout.findViewById(R.id.tv_text_view_2);
			Button bn_negative = (Button) layout.findViewById(R.id.bn_negative);

			// The title is always set; a null title leaves an empty but visible row.
			tv_title.setText(title);
			// The options report 0 and 1, while cancel reports BUTTON_NEGATIVE (-2), so one
			// listener can tell all three apart by which.
			CustomDialog.Builder.bindButton(dialog, tv_one, oneText, oneClickListener, 0);
			CustomDialog.Builder.bindButton(dialog, tv_two, twoText, twoClickListener, 1);
			CustomDialog.Builder.bindButton(dialog, bn_negative, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}
	}
}
