/*
 * Binds a list of course entries, each a map of string fields, into rows that show the title,
 * class hours, study count, course id and a category label, and loads each cover image with a
 * Volley ImageLoader. getView inflates or reuses a row view, points the shared holder field at
 * that row's ViewHolder and tags the image view with the position. It then calls initJsonData,
 * which fills the text views, stores the cover URL in urlPath and calls DownloadPictures. Because
 * holder and urlPath are instance fields overwritten on every bind, DownloadPictures must run
 * inside that same getView call, right after both are set.
 */
package com.zallelin.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.ArrayList;
import java.util.Map;

public class HomeNewestAdapter extends BaseAdapter {
    private static final String TAG = "HomeCurriculumAdapter" ;
    private Context context;
    private ArrayList<Map<String,String>> listExplosive;
    /**
     * Holder of the row being bound right now; getView reassigns it on each call, and initViews,
     * initJsonData and DownloadPictures all read it, so they only work during that call.
     */
    private ViewHolder holder ;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    private String urlPath;  //封面图片的URL路径

    public HomeNewestAdapter(Context context, ArrayList<Map<String,String>> listExplosive){
        this.context = context;
        this.listExplosive = listExplosive;

        // The queue comes from SingleRequestQueue for this context; the ImageLoader checks
        // HomeBitmapCache before it sends a network request.
        mQueue = SingleRequestQueue.getRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());

    }

    private void DownloadPictures() {
        // The same drawable is passed as the default and the error image, so a failed load leaves
        // the waiting picture in place.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_coursePicture, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
        mImageLoader.get(urlPath, listener);
    }

    private void initViews(View view) {
        holder.tv_classification = (TextView) view.findViewById(R.id.tv_classification);
        holder.tv_courseTitle = (TextView) view.findViewById(R.id.tv_courseTitle);
        holder.tv_numPeople = (TextView) view.findViewById(R.id.tv_numPeople);
        holder.tv_courseTime = (TextView) view.findViewById(R.id.tv_courseTime);
        holder.tv_courseCategory = (TextView) view.findViewById(R.id.tv_courseCategory);
        holder.iv_coursePicture = (ImageView) view.findViewById(R.id.iv_coursePicture);
    }

    //初始化网络图片JSon解析
    private void initJsonData(int position) {

        String title = listExplosive.get(position).get("title");  //数据库对应的字段
        String class_hour = listExplosive.get(position).get("class_hour");
        String study_num = listExplosive.get(position).get("study_num");
        String cover = listExplosive.get(position).get("cover");
        String course_idStr = listExplosive.get(position).get("course_id");
        String sztype = listExplosive.get(position).get("sztype");

        urlPath = cover;

        // tv_classification is filled with the course_id field.
        holder.tv_classification.setText(course_idStr);
        holder.tv_courseTitle.setText(title);
        holder.tv_numPeople.setText(study_num);
        holder.tv_courseTime.setText(class_hour);

        // Only sztype "0" to "3" set a label; any other value sets nothing, so a reused view keeps
        // the label from its previous row.
        if (sztype.equals("0")) {
            holder.tv_courseCategory.setText("实例");
        } else if (sztype.equals("1")) {
            holder.tv_courseCategory.setText("项目");
        } else if (sztype.equals("2")) {
            holder.tv_courseCategory.setText("模块");
        } else if (sztype.equals("3")) {
            holder.tv_courseCategory.setText("体系");
        }

        // The tag holds the position this view is now bound at (getView sets it), so the cover
        // is requested for every row this view is bound to.
        if (holder.iv_coursePicture.getTag() !=null && holder.iv_coursePicture.getTag().equals(position)){
            DownloadPictures();
        }
    }

    @Override
    public int getCount() {
        return listExplosive.size();
    }

    @Override
    public Object getItem(int i) {
        return listExplosive.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // With no recycled view, a new row is inflated and its holder is stored as the view's tag,
        // so later reuse can recover it without findViewById.
        if (view == null){

            holder = new ViewHolder();
            view = View.inflate(context, R.layout.home_newest_adapter,null);
            initViews(view);
            holder.iv_coursePicture.setTag(position);                          //图片优化
            view.setTag(holder);

        }else{
            holder = (ViewHolder) view.getTag();
            // A reused view gets the new position as its tag, so the check in initJsonData matches
            // this bind.
            holder.iv_coursePicture.setTag(position);
        }

        initJsonData(position);
        return view;
    }

    /**
     * Caches the row's child views so each bind skips the lookups.
     */
    private static class ViewHolder{
        TextView tv_classification , tv_courseTitle , tv_numPeople , tv_courseTime , tv_courseCategory ;
        ImageView iv_coursePicture ;
    }
}
