/*
 * Fills grid cells, each a category from a string map, with a cover image and a name. getView
 * inflates or reuses a cell, keeps its views in a ViewHolder stored as the tag, and points the
 * shared holder field at it. initData then sets the name, colours it by the "type" value and loads
 * the cover through Volley, using the shared request queue and CourseBitmapCache. initVipImage
 * loads the cover and relies on holder being set for the current cell.
 */
package com.zallelin.Community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Course.CourseBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

public class MainGridAdapter extends BaseAdapter {
	private ViewHolder holder;
	
	private Context context;
	private LayoutInflater inflater;
	
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	
	List<Map<String, String>> list;

	public MainGridAdapter(List<Map<String, String>> list,Context context) {
		this.list = list;
		this.context = context;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mQueue = SingleRequestQueue.getRequestQueue(context);
		// Volley loader on the app-wide queue; CourseBitmapCache holds the decoded covers in
		// memory.
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache()); 
	}
	
	private void initData(int position) {
		String cover = list.get(position).get("cover");
		String catename = list.get(position).get("catename");
		String type = list.get(position).get("type");
		holder.title_tv.setText(catename);	
		initVipImage(cover);
		
		// Each map must contain "type", because equals is called on it. "1" gets the highlight
		// colour and every other value gets the grey one.
		if (type.equals("1")) {
			holder.title_tv.setTextColor(0xFF07A6E6);
		} else {
			holder.title_tv.setTextColor(0xFFA6A6A6);
		}

	}

	private void initViews(View view) {
		holder.tu_img = (ImageView) view.findViewById(R.id.tu_img);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the map, so callers cannot get row data through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no convertView, a new cell is inflated and tagged with a fresh ViewHolder.
		// Otherwise the cell's tag is reused. holder is set on both paths before initData.
		if(convertView==null){
			holder = new ViewHolder();
	        convertView = LayoutInflater.from(context).inflate(R.layout.item_main_grid, null);
	        
	        //findViewById
	        initViews(convertView);
	        
	        convertView.setTag(holder);
		}else{
	        holder = (ViewHolder) convertView.getTag();
		}
		
		 //initData
        initData(position);
 
		return convertView;
	}
	
	private static class ViewHolder {
		TextView title_tv;
        ImageView tu_img;
        ImageLoader.ImageContainer coverRequest;
        
    }
	
	/**
	 * Cancels any pending cover request for this cell and clears the old bitmap before loading, so
	 * a reused cell never shows or receives a stale cover. The zeros mean no placeholder and no
	 * error image.
	 */
	public void initVipImage(String vip_icon) {
		if (holder.coverRequest != null) {
			holder.coverRequest.cancelRequest();
		}
		holder.tu_img.setImageDrawable(null);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.tu_img, 0, 0);
		holder.coverRequest = mImageLoader.get(vip_icon, listener);
		
	}

}
