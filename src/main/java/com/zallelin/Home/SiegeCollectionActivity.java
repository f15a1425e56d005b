/*
 * Shows a list of books fetched once when the screen is created. rankingRequest sends the request
 * through HomeImplement with the handler and the RANKING_LIST code. The handler turns the JSON
 * array into two-book rows with addItem and hands them to SiegeCollectionAdapter through the
 * shared items list. Only the back button reacts to clicks.
 */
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

public class SiegeCollectionActivity extends Activity implements
		View.OnClickListener {

	private static final int RANKING_LIST = 100;
	private static final String TAG = "AchievementRankingActivity";
	private ImageView iv_back;
	private ListView lv_ranking;
	private SiegeCollectionAdapter adapter;
	private HomeInterface homeImp;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private String username;
	/**
	 * The row being built in addItem. An odd-indexed book writes into the row created for the book
	 * before it, which always exists because the loop starts at an even index.
	 */
	private HashMap<String, String> map;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RANKING_LIST:
				// Rows are cleared before parsing, so a failed or null response leaves the list
				// empty instead of showing the old rows.
				items.clear();
				List<Map<String, String>> response = addItem((String)msg.obj);
				if(response !=null){
					items.addAll(response);
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Expects a top-level JSON array. Consecutive books are paired into one row map, with keys
	 * suffixed 1 for the first book and 2 for the second. For example, 5 books give 3 rows, the
	 * last with the fifth book alone.
	 */
	public List<Map<String, String>> addItem(String jsonData) {
		// Any exception during parsing discards every row read so far and returns null, and the
		// handler then shows an empty list.
		if (jsonData == null) return null;
		
		List<Map<String, String>> list =  new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					if (i%2==0) {
						map = new HashMap<String, String>();
						map.put("bookname1", item.getString("bookname"));
						map.put("bookcover1", item.getString("bookcover"));
						map.put("publishing1", item.getString("publishing"));
						map.put("publishtime1", item.getString("publishtime"));
						map.put("fixed_price1", item.getString("fixed_price"));
						map.put("purchase_url1", item.getString("purchase_url"));
						list.add(map);
					}else if (i%2==1) {
						map.put("bookname2", item.getString("bookname"));
						map.put("bookcover2", item.getString("bookcover"));
						map.put("publishing2", item.getString("publishing"));
						map.put("publishtime2", item.getString("publishtime"));
						map.put("fixed_price2", item.getString("fixed_price"));
						map.put("purchase_url2", item.getString("purchase_url"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
			return null;
		}
		return list;
	}
	
	void initViewsAndData() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		lv_ranking = (ListView) findViewById(R.id.lv_ranking);
		adapter = new SiegeCollectionAdapter(this, items);//显示数据源
		lv_ranking.setAdapter(adapter);
		homeImp = new HomeImplement();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:	//关闭当前页面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siege_collection);
		initViewsAndData();
		rankingRequest();
	}
	
	public void rankingRequest() {
		String url = HomeUrlPath.URL_SiegeCollection;
		// RANKING_LIST is passed as the code that the handler switches on.
		homeImp.getSiegeCollection(this, handler, url, RANKING_LIST);
	}

}
