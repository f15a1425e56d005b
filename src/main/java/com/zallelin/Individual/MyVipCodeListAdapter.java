package com.zallelin.Individual;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 会员码列表: one row per redeemed member code (keys code, type, endTime). The page is the twin of
 * the study code list, so the rows use the same three-column my_studycode_list_adapter: code, the
 * member type, and the end date.
 */
public class MyVipCodeListAdapter extends MyStudyCodeListAdapter {

	public MyVipCodeListAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, "code", "type", "endTime");
	}
}
