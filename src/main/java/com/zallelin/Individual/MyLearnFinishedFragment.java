/*
 * A fragment that lists the user's finished courses, using the same refresh and load-more paging
 * and account-code check as the credit history screen. onCreateView inflates the layout, then
 * initViewAndData binds the list, reads the login preferences and sends the code check. A matching
 * or empty code starts page 1 through initData and loadData. Each row is parsed into entity_id,
 * title (taken from course_name), type, course_type, cover and class_hour. Tapping a row opens
 * CourseSystemActivity for type "0" or VideoMediaPlayPage for type "1", passing entity_id, title
 * and course_type. Rows of any other type open nothing.
 */
package com.zallelin.Individual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zallelin.Course.CourseSystemActivity;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.AutoListView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLearnFinishedFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private View view;
	private MyCollectAdapter adapter;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AutoListView hdList;
	private int page = 1;
	private ProgressDialog dialog;

	// 用户id
	private String userId;

	private SharedPreferences sp;

	private IndividualInterface individualImpl;

	private HomeImplement homeImp;

	private static final int SUCC = 102, ERROR = 101, LOADING = 100, TEL_CODE = 205;

	private String tel_code;

	/**
	 * These hold the values from the most recently tapped row.
	 */
	private String entityId, title;

	private Map<String, String> map;

	private static final String TAG = "MyLearnFinishedFragment";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(getActivity());
				break;
			case TEL_CODE:
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}
				break;
			// The reply for page 1 replaces every row; a null parse empties the list and reports
			// zero results.
			case 0:// 刷新
				List<Map<String, String>> itemResult0 = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (itemResult0 != null) {
					items.addAll(itemResult0);
					hdList.setResultSize(itemResult0.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			// Later pages are appended, and their size tells the list view whether to keep
			// offering load-more.
			case 1:// 加载
				List<Map<String, String>> itemResult1 = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (itemResult1 != null) {
					items.addAll(itemResult1);
					hdList.setResultSize(itemResult1.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case SUCC:
				dialog.dismiss();
				break;
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
			}
		};
	};

	private void initData() {
		int what = 0;
		loadData(what);
	}

	// 获取数据
	private void loadData(int what) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.obtainMessage().what = what;
		// Refresh resets to page 1, and load-more increments, for example from page 1 to 2.
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page++;
		}
		getData(what);
	}

	private void telCode(String object) {
		try {
			Logger.e(TAG, "===========object============" + object);
			JSONObject jsonObject = new JSONObject(object);
			String code = (String) jsonObject.get("code");

			// A matching or empty code reloads from page 1; any other code asks the rest of the
			// app to log in again.
			if (code.equals(tel_code) || code.equals("")) {
				initData();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				// A reply that arrives after the fragment is detached is ignored, because
				// getActivity() supplies the context.
				if (getActivity() == null) {
					return;
				}
				getActivity().sendBroadcast(intent);
				Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 数据解析
	public List<Map<String, String>> addItem(String date) {
		List<Map<String, String>> itemResult = null;
		if (date == null) {
			itemResult = null;
		} else {
			itemResult = new ArrayList<Map<String, String>>();
			try {
				JSONObject object = new JSONObject(date);
				JSONArray results = (JSONArray) object.get("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						Map<String, String> resultMap = new HashMap<String, String>();
						JSONObject result = (JSONObject) results.get(i);
						resultMap.put("entity_id", result.getString("entity_id"));
						// The course_name field is stored under "title", which is the key that
						// onItemClick reads.
						resultMap.put("title", result.getString("course_name"));
						resultMap.put("type", result.getString("type"));
						// course_type is read as a number and stored as text, so 2 becomes "2" for
						// the intent extra.
						resultMap.put("course_type", result.getInt("course_type") + "");
						resultMap.put("cover", result.getString("cover"));
						resultMap.put("class_hour", result.getString("class_hour"));
						itemResult.add(resultMap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "json数据转换错误");
			}
		}
		return itemResult;
	}

	/**
	 * 获取网络数据
	 */
	public void getData(int what) {
		// The request fixes the type segment to "finish"; page 1 yields
		// ".../user_id/<id>/type/finish/page/1/rows/10".
		String url = IndividualUrlPath.MEMBER_COURSE_BY_TYPE_LIST_URL + "/user_id/" + userId + "/type/" + "finish"
				+ "/page/" + page + "/rows/" + 10;
		// individualImpl is assigned only here, freshly on each fetch, rather than during setup.
		individualImpl = new IndividualImplement();
		individualImpl.getMemberCourseListByType(getActivity(), handler, url, what);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	void initViewAndData() {

		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");

		hdList = (AutoListView) view.findViewById(R.id.listView);
		adapter = new MyCollectAdapter(getActivity(), items);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(MyLearnFinishedFragment.this);
		hdList.setOnLoadListener(MyLearnFinishedFragment.this);

		hdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the tapped position is read back as the row map that
				// addItem built.
				map = (Map<String, String>) hdList.getAdapter().getItem(position);
				entityId = map.get("entity_id");
				title = map.get("title");
				String type = map.get("type");
				String course_type = map.get("course_type");

				Intent intent = new Intent();
				intent.putExtra("entity_id", entityId);
				intent.putExtra("title", title);
				intent.putExtra("course_type", course_type);
				// type "0" selects the course system screen and "1" the video player; both checks
				// read the same string.
				if ("0".equals(type)) {
					intent.setClass(getActivity(), CourseSystemActivity.class);
				}
				if ("1".equals(type)) {
					intent.setClass(getActivity(), VideoMediaPlayPage.class);
				}
				// When neither type matched, the intent has no target class, so nothing is
				// started.
				if (intent.getComponent() == null) {
					return;
				}
				getActivity().startActivity(intent);
			}
		});

		homeImp = new HomeImplement();

		tel_code = sp.getString("tel_code", "");
		// 查询码
		String url = HomeUrlPath.GETMOBILEIMEI;
		// This local map is separate from the field that holds the tapped row.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		homeImp.search(getActivity(), handler, url, map, TEL_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_studying_fragment, container, false);
		// view must be assigned before this call, because the setup finds the list inside it.
		initViewAndData();
		return view;
	}
}
