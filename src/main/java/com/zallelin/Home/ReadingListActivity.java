package com.zallelin.Home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallelin.R;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页 - 阅读专区: the book list opened from the home page (限时 button and the first carousel
 * image). One book per row, shown by ReadingListAdapter.
 */
public class ReadingListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ReadingListActivity";
	private static final int READING_LIST = 100;
	private HomeInterface homeImp;
	private ImageView iv_back;
	private ListView lv_ranking;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private ReadingListAdapter adapter;

	/**
	 * Created on the main thread; the reply arrives as msg.what READING_LIST with a JSON array
	 * string in msg.obj, or null when the request failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case READING_LIST:
				items.clear();
				List<Map<String, String>> books = addItem((String) msg.obj);
				if (books != null) {
					items.addAll(books);
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One map per book, with the keys ReadingListAdapter reads. Null input returns null; a parse
	 * error is logged and the books read before it are kept.
	 */
	public List<Map<String, String>> addItem(String jsonData) {
		if (jsonData == null) {
			return null;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("bookname", item.getString("bookname"));
				map.put("bookcover", item.getString("bookcover"));
				map.put("publishing", item.getString("publishing"));
				map.put("publishtime", item.getString("publishtime"));
				map.put("fixed_price", item.getString("fixed_price"));
				map.put("purchase_url1", item.getString("purchase_url1"));
				map.put("purchase_url2", item.getString("purchase_url2"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return list;
	}

	void initViewsAndData() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		lv_ranking = (ListView) findViewById(R.id.lv_ranking);
		adapter = new ReadingListAdapter(this, items);
		lv_ranking.setAdapter(adapter);
		homeImp = new HomeImplement();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 关闭当前页面
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_list);
		initViewsAndData();
		readingListRequest();
	}

	public void readingListRequest() {
		// The fourth of the home page's book/ranking endpoints (项目开发 books).
		String url = HomeUrlPath.URL_PROJECTDEVELOP;
		homeImp.getReadingList(this, handler, url, READING_LIST);
	}

}
