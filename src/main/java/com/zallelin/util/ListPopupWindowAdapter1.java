package com.zallelin.util;

import android.app.Activity;

import com.zallelin.R;

import java.util.List;

/**
 * Rows of the TwoLevelPopupWindow dropdown: one text per row, rowHeight px tall; the row
 * equal to the selected item is highlighted.
 */
public class ListPopupWindowAdapter1 extends ListPopupWindowAdapter {

	public ListPopupWindowAdapter1(Activity activity, List<String> list, String selectedItem,
			float rowHeight) {
		super(activity, list, selectedItem, rowHeight, R.layout.popwo_item_top, R.id.tv_item_top);
	}
}
