/*
 * Binds a list of maps to rows, showing each map's name and showing the row's image only at the
 * position held in ThirdFragment.arg. getView inflates or reuses a row, keeps its views in a
 * ViewHolder stored on the row's tag, and points the shared holder field at that holder.
 * initJsonData then fills the row through that field.
 */
package com.zallelin.Resource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.ArrayList;
import java.util.Map;

public class ReadList1Adapter extends BaseAdapter {
	private static final String TAG = "ReadList1Adapter";
	private Context context;
	private ArrayList<Map<String,String>> listExplosive;
	private ViewHolder holder;
	private String urlPath;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader ;
	public ReadList1Adapter(Context context,
			ArrayList<Map<String,String>> listExplosive) {
		this.context = context;
		this.listExplosive = listExplosive;
		// 初始化 缓存
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());
	}

	@SuppressWarnings("deprecation")
	private void initJsonData(int position) {

			String catalogName = listExplosive.get(position).get("name");
			holder.tv_courseTitle.setText(catalogName);
			if(ThirdFragment.arg==position){
				holder.iv_coursePicture.setVisibility(View.VISIBLE);
			}else{
				holder.iv_coursePicture.setVisibility(View.GONE);
			}
			
		
	}

	private void initViews(View view) {

		holder.tv_courseTitle = (TextView) view
				.findViewById(R.id.tv_courseTitle);
	    holder.iv_coursePicture=(ImageView) view.findViewById(R.id.iv_coursePicture);
	}

	@Override
	public int getCount() {
		return listExplosive.size();
	}

	@Override
	public Object getItem(int position) {

		return listExplosive.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder is saved in the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.read_m1_adapter, null);
			initViews(convertView);
			holder.iv_coursePicture.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		initJsonData(position);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_courseTitle;
		     ImageView iv_coursePicture;
	}

}
