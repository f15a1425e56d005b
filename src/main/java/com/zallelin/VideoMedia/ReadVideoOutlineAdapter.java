/*
 * Passes "catalog_name" to the protected constructor, so video rows read the same key as chapter
 * rows.
 */
package com.zallelin.VideoMedia;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 图书视频播放页的大纲列表：视频行的标题在 "catalog_name" 中
 */
public class ReadVideoOutlineAdapter extends VideoOutlineAdapter {

	public ReadVideoOutlineAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, "catalog_name");
	}
}
