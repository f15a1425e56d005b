/*
 * Adapts a list of strings to rows of a fixed pixel height. Each row fills the text view mTextId
 * inside layout mLayout and is highlighted when its text equals the selected item. The public
 * constructor uses choose_item; the protected one lets a subclass supply its own layout and text
 * view.
 */
package com.zallelin.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;

/**
 * Rows of ReleasePopupWindow: one text per row, rowHeight px tall; the row equal to the
 * selected item is highlighted.
 */
public class ListPopupWindowAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<String> mList;
	private String mSelectedItem;
	private int mRowHeight;
	private int mLayout, mTextId;

	public ListPopupWindowAdapter(Activity activity, List<String> list, String selectedItem,
			float rowHeight) {
		this(activity, list, selectedItem, rowHeight, R.layout.choose_item, R.id.tv_ranking_title_item);
	}

	/** Rows inflated from layout, the text in its view textId. */
	protected ListPopupWindowAdapter(Activity activity, List<String> list, String selectedItem,
			float rowHeight, int layout, int textId) {
		mLayout = layout;
		mTextId = textId;
		mActivity = activity;
		mList = list;
		mSelectedItem = selectedItem;
		// The cast truncates, so a height of 44.7 px becomes 44.
		mRowHeight = (int) rowHeight;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(mLayout, parent, false);
			// Params are set only when a row is inflated; recycled rows keep them, so every row
			// shares mRowHeight.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
		}
		TextView textView = (TextView) convertView.findViewById(mTextId);
		String item = getItem(position);
		textView.setText(item);
		// The match is by equals, so every row with the same text as the selection is highlighted;
		// a null item never is.
		boolean selected = item != null && item.equals(mSelectedItem);
		// 选中项: blue text on a light grey row
		textView.setTextColor(selected ? 0xff07A6E6 : 0xff333333);
		// Both branches set colours, so a recycled row loses any highlight left from its earlier
		// position.
		convertView.setBackgroundColor(selected ? 0xffeeeeee : 0xffffffff);
		return convertView;
	}
}
