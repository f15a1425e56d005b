/*
 * Builds a themed prompt dialog from dialog_normal_layout. The Builder collects a title, a message
 * and two button texts with listeners, and create() inflates the layout, fills it and wires both
 * buttons. Only values set before create() are used. The static bindButton helper is shared with
 * HeadDialog, so a change to it changes both dialogs.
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
 * 自定义提示对话框: title, message, a positive and a negative button
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建对话框; a button with no text is hidden.
		 */
		public CustomDialog create() {
			// The two-argument constructor applies the R.style.Dialog theme to the dialog window.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			dialog.setContentView(layout);

			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
			Button bn_positive = (Button) layout.findViewById(R.id.bn_positive);
			Button bn_negative = (Button) layout.findViewById(R.id.bn_negative);

			// The title is set even when null, which leaves an empty title row still visible.
			tv_title.setText(title);
			// A missing message removes the message row entirely (GONE), so it takes no space.
			if (message != null) {
				tv_message.setText(message);
			} else {
				tv_message.setVisibility(View.GONE);
			}
			bindButton(dialog, bn_positive, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, bn_negative, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/** Shows text on view, which reports which to listener (or dismisses); no text hides it. */
		static void bindButton(final Dialog dialog, TextView view, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the view; the view then gets no click listener.
			if (text == null) {
				view.setVisibility(View.GONE);
				return;
			}
			view.setText(text);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With a listener the dialog stays open unless the listener dismisses it;
					// without one, a click simply dismisses.
					if (listener != null) {
						// which is passed through unchanged: BUTTON_POSITIVE or BUTTON_NEGATIVE
						// from create(), or the option indexes that HeadDialog supplies.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
