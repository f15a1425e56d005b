/*
 * Binds a list of course rows to grid cells of equal width and height, one image per cell. Each
 * row map gives a picture URL under "picture" and a course name under "course_name". The course
 * name selects a drawable resource id from eightImageMap, and that drawable is shown while
 * Volley's ImageLoader fetches the URL and if the fetch fails. getView reuses cells through a
 * ViewHolder kept in the view tag and stores it in the holder field, which initJsonData and
 * DownloadPictures then read.
 */
package com.zallelin.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HometopimgAdapter extends BaseAdapter {
    private static final String TAG = "HomeCurriculumAdapter";
    private Context context;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private String urlPath;
    private ArrayList<Map<String, String>> listExplosive;
    /**
     * Side length in pixels, applied to both width and height of every image in initViews.
     */
    int width = 0;
    /**
     * Holder of the cell currently being bound; getView must assign it before initJsonData and
     * DownloadPictures run, because both read it.
     */
    private ViewHolder holder;
    HashMap<String, Integer> eightImageMap;

    public HometopimgAdapter(Context context, ArrayList<Map<String, String>> listExplosive, HashMap<String, Integer> eightImageMap, int width) {
        this.context = context;
        this.width = width;
        this.listExplosive = listExplosive;
        this.eightImageMap = eightImageMap;
        mQueue = SingleRequestQueue.getRequestQueue(context);
        // Volley ImageLoader on the shared request queue, with HomeBitmapCache as its bitmap
        // cache.
        mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.home_grid_item_arg, null);
            initViews(convertView);
            holder.iv_coursePicture.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.iv_coursePicture.setTag(position);
        }
        initJsonData(position);
        return convertView;
    }

    private void initJsonData(int position) {
        urlPath = listExplosive.get(position).get("picture");
        String courseName = listExplosive.get(position).get("course_name");
        String subName = courseName;
        // A course name with no entry in the map falls back to the "TTT" entry, so a course "Math"
        // absent from the map shows the "TTT" drawable.
        if (eightImageMap.get(subName)==null){
            subName="TTT";
        }
        int eightImageurl = eightImageMap.get(subName);
        if (null != holder.iv_coursePicture.getTag() && holder.iv_coursePicture.getTag().equals(position)) {
            DownloadPictures(eightImageurl);
        }
    }

    private void DownloadPictures(int eightImageurl) {
        // The same resource id is passed as default and error image, so it shows while loading and
        // stays if the request fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_coursePicture, eightImageurl, eightImageurl);
        mImageLoader.get(urlPath, listener);
    }

    private void initViews(View view) {
        // 讲义封面
        holder.iv_coursePicture = (ImageView) view.findViewById(R.id.img_item);
        //给Item设置固定宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        holder.iv_coursePicture.setLayoutParams(params);
    }

    private static class ViewHolder {
        ImageView iv_coursePicture;
    }
}
