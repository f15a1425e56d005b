/*
 * Fills book rows from maps keyed book_name, book_cover, publishing and publishtime. The name,
 * publisher and publish time go into text views, and the row background cycles through six
 * drawables by position. The cover is loaded through a Volley ImageLoader backed by the shared
 * request queue and a HomeBitmapCache. getView sets the shared holder field, and initJsonData
 * stores the cover URL in urlPath before calling DownloadPictures, which reads both fields, so
 * that order must stay.
 */
package com.zallelin.Resource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.SingleRequestQueue;

import java.util.ArrayList;
import java.util.Map;

public class ReadList2Adapter extends BaseAdapter {
	private static final String TAG = "ReadListAdapter";
	private Context context;
	private ArrayList<Map<String,String>> listExplosive;
	private ViewHolder holder;
	private String urlPath;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader ;
	public ReadList2Adapter(Context context,
			ArrayList<Map<String,String>> listExplosive) {
		this.context = context;
		this.listExplosive = listExplosive;
		// 初始化 缓存
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());
		 
	}

	/**
	 * A recycled row may still have a request for its earlier cover in flight, so that container
	 * is cancelled before the new one is stored; otherwise the old image could land in the reused
	 * view. readbookloadbj1 is shown while loading and on error.
	 */
	private void  DownloadPictures(){
	    ImageLoader.ImageListener listener=ImageLoader.getImageListener(holder.iv_coursePicture,
	            R.drawable.readbookloadbj1,R.drawable.readbookloadbj1);
	    if(holder.imageContainer!=null){
	    	holder.imageContainer.cancelRequest();
	    }
    
	      holder.imageContainer=mImageLoader.get(urlPath, listener);
		}
	
	@SuppressWarnings("deprecation")
	private void initJsonData(int position) {
		
			String book_id = listExplosive.get(position).get("book_id");
			String book_name = listExplosive.get(position).get("book_name");
			String book_cover = listExplosive.get(position).get("book_cover");
            String publishing= listExplosive.get(position).get("publishing");
 			String publishtime = listExplosive.get(position).get("publishtime");
 			urlPath=book_cover;
			holder.tv_classification.setText("出版社："+publishing);
			holder.tv_courseTitle.setText(book_name);
            holder.tv_courseTime.setText("出版时间:"+publishtime);
            
            // position % 6 picks the background, so row 7 gives 1 and gets readbj2, and the
            // pattern repeats every six rows.
            if(position%6==0){
            	 holder.ll.setBackgroundResource(R.drawable.readbj1);
            }else if(position%6==1){
            	 holder.ll.setBackgroundResource(R.drawable.readbj2);
            }else if(position%6==2){
            	 holder.ll.setBackgroundResource(R.drawable.readbj3);
            }else if(position%6==3){
            	 holder.ll.setBackgroundResource(R.drawable.readbj4);
            }else if(position%6==4){
            	 holder.ll.setBackgroundResource(R.drawable.readbj5);
            }else if(position%6==5){
            	 holder.ll.setBackgroundResource(R.drawable.readbj6);
            }
            Logger.e(TAG, "===========position============="+position%6);
			// Must come after urlPath is set above, since the loader requests whatever URL that
			// field holds.
			DownloadPictures();
		
	}

	private void initViews(View view) {

		holder.tv_classification = (TextView) view
				.findViewById(R.id.tv_classification);
		holder.tv_courseTitle = (TextView) view
				.findViewById(R.id.tv_courseTitle);
		holder.tv_courseTime = (TextView) view
				.findViewById(R.id.tv_courseTime);
	    holder.iv_coursePicture=(ImageView) view.findViewById(R.id.iv_coursePicture);
	    holder.ll=(LinearLayout) view.findViewById(R.id.ll);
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
		// New rows get a fresh holder filled by initViews. Recycled rows take theirs back from the
		// tag, including any imageContainer left by the last load.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.read_m2_adapter, null);
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		initJsonData(position);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_classification;
		TextView tv_courseTitle;
		TextView tv_courseTime;
		LinearLayout ll;
		     ImageView iv_coursePicture;
		ImageLoader.ImageContainer imageContainer;
	}

}
