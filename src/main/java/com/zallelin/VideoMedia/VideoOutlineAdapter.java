/*
 * A ListView adapter that draws each map in the list as a chapter heading or a video row,
 * depending on its "type" value. Subclasses change only the key a video row's text is read from.
 * Video rows get a free or VIP badge from level_resource and a player icon when the hosting list
 * has that position checked. The page marks the playing video by checking its row and then
 * refreshing the list.
 */
package com.zallelin.VideoMedia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

/**
 * 播放页“大纲”列表。Rows of type "0" are chapter headings (catalog_name), rows of type "1" are
 * videos: their text key is "title" here, and "catalog_name" in ReadVideoOutlineAdapter and
 * ECodeOutlineAdapter. level_resource "0"/"1" shows the free/VIP badge, and the row the list has
 * checked (the video playing) shows the player icon.
 */
public class VideoOutlineAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	/** Map key of a video row's text. */
	private String subTitleKey;

	/**
	 * The public constructor keeps "title" as the video-row text key.
	 */
	public VideoOutlineAdapter(Context context, List<Map<String, String>> list) {
		this(context, list, "title");
	}

	/**
	 * The list is stored, not copied, so later changes to it appear after notifyDataSetChanged.
	 */
	protected VideoOutlineAdapter(Context context, List<Map<String, String>> list, String subTitleKey) {
		this.context = context;
		this.list = list;
		this.subTitleKey = subTitleKey;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the holder built for a fresh view is stored as its tag and reused by
		// later calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.video_outline_adapter, null);
			holder.ll_title_parent = (LinearLayout) convertView.findViewById(R.id.ll_title_parent);
			holder.ll_title_sub = (LinearLayout) convertView.findViewById(R.id.ll_title_sub);
			holder.tv_title_parent = (TextView) convertView.findViewById(R.id.tv_title_parent);
			holder.tv_title_sub = (TextView) convertView.findViewById(R.id.tv_title_sub);
			holder.free_vip = (ImageView) convertView.findViewById(R.id.free_vip);
			holder.iv_palyer = (ImageView) convertView.findViewById(R.id.iv_palyer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = list.get(position);
		// Only "0" is a heading; any other type, or a missing one, is drawn as a video row.
		if ("0".equals(map.get("type"))) {
			holder.tv_title_parent.setText(map.get("catalog_name"));
			holder.ll_title_parent.setVisibility(View.VISIBLE);
			holder.ll_title_sub.setVisibility(View.GONE);
		} else {
			holder.tv_title_sub.setText(map.get(subTitleKey));
			holder.ll_title_parent.setVisibility(View.GONE);
			holder.ll_title_sub.setVisibility(View.VISIBLE);
			String levelResource = map.get("level_resource");
			// Badge visibility is set on every call because a recycled view may still show the
			// previous row's badge.
			if ("0".equals(levelResource)) {
				holder.free_vip.setImageResource(R.drawable.freebj);
				holder.free_vip.setVisibility(View.VISIBLE);
			} else if ("1".equals(levelResource)) {
				holder.free_vip.setImageResource(R.drawable.vipbj);
				holder.free_vip.setVisibility(View.VISIBLE);
			} else {
				holder.free_vip.setVisibility(View.GONE);
			}
			// The playing state comes from the list's checked item, so the page must give the list
			// a choice mode and call setItemChecked; under any other parent the icon stays hidden.
			boolean playing = parent instanceof AbsListView
					&& ((AbsListView) parent).isItemChecked(position);
			// INVISIBLE rather than GONE keeps the icon's space, so row text does not shift when
			// the playing row changes.
			holder.iv_palyer.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the six child views so that getView looks them up only once per inflated row.
	 */
	private static class ViewHolder {
		LinearLayout ll_title_parent, ll_title_sub;
		TextView tv_title_parent, tv_title_sub;
		ImageView free_vip, iv_palyer;
	}
}
