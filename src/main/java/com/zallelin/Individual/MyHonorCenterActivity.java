/*
 * Shows a grid of honors, each with counts for score, posts, replies, videos, exams and exercises.
 * onCreate binds the views, and initData reads user_id, attaches the adapter to the shared items
 * list and calls requestMyHonor at once. The reply comes back to mHandler as MY_HONOR_CENTER,
 * where addItem parses it into items and the adapter is told to redraw. Unlike MyHonorActivity, no
 * login-code check comes first, and the request carries no user_id.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHonorCenterActivity extends Activity implements View.OnClickListener {
	private static final int SUCC = 100;
	private static final int ERROR = 101;
	private static final int LOADING = 102;
	private static final int MY_HONOR_CENTER = 103;
	private static final String TAG=MyHonorCenterActivity.class.getSimpleName();
	private ImageButton ib_back;
	private Button bn_my_honor;
	private IndividualInterface individualImpl;
	/**
	 * Shared by reference with the adapter and refilled in place on each reply, so it must not be
	 * reassigned.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private GridView gv_grid_view;
	private MyHonorCenterAdapter adapter;
	private SharedPreferences sp;
	private String userId;
	private ProgressDialog progressDialog;

	/**
	 * Handles replies by what code. SUCC and ERROR dismiss the dialog that LOADING creates, so
	 * LOADING must come first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				progressDialog = DialogUtil
						.queryProgrees(MyHonorCenterActivity.this);
				break;
			case SUCC:
				progressDialog.dismiss();

				Intent intent = new Intent(MyHonorCenterActivity.this,
						MySuggestSuccessActivity.class);
				startActivity(intent);

				finish();
				break;
			case ERROR:
				progressDialog.dismiss();
				Toast.makeText(MyHonorCenterActivity.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MY_HONOR_CENTER:
				// Cleared first, so the new reply replaces the grid contents instead of extending
				// them.
				items.clear();
				List<Map<String, String>> itemsTemp = addItem((String) msg.obj);
				if (itemsTemp != null) {
					items.addAll(itemsTemp);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Maps {"result":{"data":[...]}} to one map per entry, holding honor_id, honor_img and six
	 * counts. The counts stay strings and the adapter parses them. Null input returns null, and on
	 * a JSON error the entries already read are returned.
	 */
	public List<Map<String, String>> addItem(String obj) {
		if (obj == null) {
			return null;
		}

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		JSONArray array = null;

		try {
			JSONObject json = new JSONObject(obj);

			JSONObject resultJson = (JSONObject) json.get("result");
			array = (JSONArray) resultJson.get("data");

			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Map<String, String> map1 = new HashMap<String, String>();
					JSONObject jsondata = (JSONObject) array.get(i);
					map1.put("honor_id", jsondata.getString("honor_id"));
					map1.put("honor_img", jsondata.getString("honor_img"));
					map1.put("score", jsondata.getString("score"));
					map1.put("post_num", jsondata.getString("post_num"));
					map1.put("reply_num", jsondata.getString("reply_num"));
					map1.put("video_num", jsondata.getString("video_num"));
					map1.put("exam_num", jsondata.getString("exam_num"));
					map1.put("exercise_num", jsondata.getString("exercise_num"));

					items.add(map1);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			Logger.e(TAG, "json数据转换错误");
		}
		return items;

	}

	void initData() {
		individualImpl = new IndividualImplement();
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// userId is read here, but requestMyHonor does not send it.
		userId = sp.getString("user_id", "");
		adapter = new MyHonorCenterAdapter(this, items);
		gv_grid_view.setAdapter(adapter);
		requestMyHonor();

	}

	void initViews() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bn_my_honor = (Button) findViewById(R.id.bn_my_honor);
		gv_grid_view = (GridView) findViewById(R.id.gv_grid_view);
		ib_back.setOnClickListener(this);
		bn_my_honor.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		// Both buttons close this screen and go back to whichever screen opened it, such as
		// MyHonorActivity.
		case R.id.bn_my_honor:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_honor_center);
		initViews();
		initData();
	}

	void requestMyHonor() {

		Map<String, String> map = new HashMap<String, String>();

		// Only paging is sent: the first page, with rows set to 100.
		map.put("page", "1");
		map.put("rows", "100");

		individualImpl.myHonor(MyHonorCenterActivity.this, mHandler,
				IndividualUrlPath.MY_HONOR_CENTER_URL, map, MY_HONOR_CENTER);
	}
}
