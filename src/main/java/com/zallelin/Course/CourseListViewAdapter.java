/*
 * Fetches page 1 of all courses when built and fills the list from the reply. The constructor sets
 * up a Volley ImageLoader over a fresh CourseBitmapCache and sends the request through
 * CourseImplement. The handler turns each element of the reply's result array into a map of
 * strings, appends it to list and refreshes the view. getView fills each row from those maps and
 * binds its cover image, cancelling any load still attached to a reused row.
 */
package com.zallelin.Course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CourseListViewActivity 的课程列表；每行使用 course_listview_adapter 布局。
 * Loads the first page of all courses itself, with SecondFragment's default filters.
 */
public class CourseListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Only ever appended to; nothing clears it, so a second reply would add rows after the first
	 * ones.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ImageLoader mImageLoader;

	public CourseListViewAdapter(Context context) {
		this.context = context;
		mImageLoader = new ImageLoader(SingleRequestQueue.getRequestQueue(context), new CourseBitmapCache());
		String url = CourseUrlPath.Url_Course_LIST_BY_CONDITION
				+ "/category/all/type/all/order/hot/level/all/page/1/rows/10";
		// The handler field initializer has already run by this point, so handler is set. The
		// reply comes back as what 0, which the handler does not check.
		new CourseImplement().getAllCourse(context, handler, url, 0);
	}

	// 处理请求回来的课程: course_name for type "1", title for the others
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A body that is not a JSON object with a result array throws into the catch
				// below. An error partway through keeps the rows already added but skips
				// notifyDataSetChanged.
				JSONArray array = new JSONObject((String) msg.obj).getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// For example, course_type "1" reads course_name, while "2" or a missing type
					// reads title; optString gives "" for a missing key.
					map.put("title", json.optString("1".equals(json.optString("course_type")) ? "course_name" : "title"));
					map.put("cover", json.optString("cover"));
					map.put("study_num", json.optString("study_num"));// 学习人数
					map.put("entity_id", json.optString("entity_id"));
					map.put("course_type", json.optString("course_type"));
					list.add(map);
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.course_listview_adapter, null);
		}
		Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_courseTitle)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.tv_numPeople)).setText(map.get("study_num"));
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_coursePicture);
		// The tag holds the ImageContainer of the row's last load; cancelling it stops an older
		// cover from landing in a recycled row.
		Object previous = cover.getTag();
		if (previous instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) previous).cancelRequest();
		}
		// The same waiting drawable is used while loading and on error, and the new container is
		// stored for the next reuse of this row.
		cover.setTag(mImageLoader.get(map.get("cover"), ImageLoader.getImageListener(cover, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting)));
		return convertView;
	}
}
