/*
 * Shows the achievement ranking list. onCreate builds the screen, attaches the list to an adapter
 * over the items list, and asks HomeImplement to fetch the ranking URL with the code RANKING_LIST.
 * The reply reaches the handler as a JSON string. addItem turns each array element into a map of
 * six string fields, and the handler then refills items in place and notifies the adapter. The
 * back button finishes the activity.
 */
package com.zallelin.Home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页  - 成就排名-二级目录
 * */
public class AchievementRankingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AchievementRankingActivity";
	private static final int RANKING_LIST = 100;
	private HomeInterface homeImp;
	private ImageView iv_back;
	private MyListView lv_ranking;
	/**
	 * The same list object is given to the adapter, so it must be changed in place rather than
	 * replaced.
	 */
	private List<Map<String, String>> items= new ArrayList<Map<String, String>>();
	private AchievementRankingAdapter adapter;
	private String username;
	
	/**
	 * Built with the creating thread's looper, so replies are handled on the UI thread, where
	 * notifying the adapter is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RANKING_LIST:
				// Items are cleared before parsing, so a null reply leaves the list empty and the
				// adapter is not notified.
				items.clear();
				List<Map<String, String>> tempListPeople = addItem((String) msg.obj);
				if (tempListPeople != null) {
					items.addAll(tempListPeople);
					adapter.notifyDataSetChanged();
				}
				break;
			
			default:
				break;
			}
			
		}
	};
	/**
	 * Returns null only for a null string; a parse error or a missing field stops the loop and
	 * returns the maps built so far, e.g. a bad third element yields two entries.
	 */
	public List<Map<String, String>> addItem(String msg) {
		if (msg == null) {
			return null;
		}
		List<Map<String, String>> listMap=new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray;
			jsonArray = new JSONArray(msg);
			if (null != jsonArray &&jsonArray.length()>0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map=new HashMap<String, String>();
					JSONObject object=(JSONObject)jsonArray.get(i);
					String rank=object.getString("rank");
					String username=object.getString("username");
					String head_image=object.getString("head_image");
					String level_image = object.getString("level_image");
					String credits=object.getString("credits");
					String credits_level=object.getString("credits_level");
					map.put("rank",rank);
					map.put("username", username);
					map.put("head_image", head_image);
					map.put("level_image", level_image);
					map.put("credits", credits);
					map.put("credits_level", credits_level);
					listMap.add(map);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		
		return listMap;
	}
	void initViewsAndData() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
           lv_ranking=(MyListView) findViewById(R.id.lv_ranking);
           adapter=new AchievementRankingAdapter(this,items);
           lv_ranking.setAdapter(adapter);
		homeImp=new HomeImplement();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievement_ranking);
		initViewsAndData();
		rankingRequest();
	}
	public void rankingRequest() {
		String url=HomeUrlPath.URL_Achievement_Ranking;
		homeImp.getRankAchieveLists(this, handler, url, RANKING_LIST);
	}
	
}
