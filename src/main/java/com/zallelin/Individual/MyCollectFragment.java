/*
 * Shows the signed-in user's collected courses and videos in a pull-to-refresh, load-more list. A
 * tap opens an entry and a long press offers to remove it. On view creation it reads user_id and
 * tel_code from the login preferences and asks the server for the account's current device code.
 * Only when that code matches tel_code, or is empty, does it load page 1. Replies arrive on the
 * handler: what 0 replaces the items, 1 appends the next page, CANCEL_COLLECT removes the pressed
 * entry and TEL_CODE runs the device check.
 */
package com.zallelin.Individual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallelin.Course.CourseSystemActivity;
import com.zallelin.Course.CourseUrlPath;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoImplement;
import com.zallelin.VideoMedia.VideoInterface;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.AutoListView;
import com.zallelin.util.CustomDialog;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的中心--我的收藏
 * 二级页面(展示收藏课程列表)
 */
public class MyCollectFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private IndividualInterface individualImplement;

	private AutoListView hdList;

	private MyCollectAdapter adapter;

	/**
	 * The adapter holds this same instance, so refresh clears and refills it instead of replacing
	 * it; a new list here would leave the adapter showing the old one.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private View view;
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int CANCEL_COLLECT = 103;
	private ProgressDialog dialog;
	private static final String TAG = "MyCollectFragment";
	//当前是第几页显示，默认1
	private int page = 1;

	private String userId;
	private SharedPreferences sp;
	private String entityId;
	private String title;
	private Map<String, String> map;
	public static final int OUTLINE_CHOOSE_ITEM = 0x1008;
	private VideoInterface videoImplement;
	private static final int TEL_CODE = 205;
	private String tel_code;
	private HomeImplement homeImp;

	/**
	 * Bound to the looper of the thread that builds the fragment, so all reply handling and view
	 * updates run on that thread. Codes 0 and 1 match the what passed to loadData: refresh and
	 * load-more.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			List<Map<String, String>> list;
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(getActivity());
				break;

			case ERROR:
				if(dialog.isShowing()){
				     dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;

			case SUCC:
				dialog.dismiss();
				break;

			case CANCEL_COLLECT:
				cancelCollectResult((String) msg.obj);
				break;

			case 0:
				// addItem returns null only for a null body. An empty or unparsable reply gives an
				// empty list, which takes the first branch with size 0 and still clears the items.
				list = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (list != null) {
					items.addAll(list);
					hdList.setResultSize(list.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);
				} else {
					//后台没有数据返回，此时也应该传入一个数字，告知hdList，这样它就可以做相应处理  
					hdList.setResultSize(0, false);
				}
				break;

			case 1:
				// Unlike the refresh branch, the items are kept and the new page is appended, and
				// the scroll position is not reset.
				list = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (list != null) {
					items.addAll(list);
					hdList.setResultSize(list.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					//后台没有数据返回，此时也应该传入一个数字，告知hdList，这样它就可以做相应处理  
					hdList.setResultSize(0, false);
				}
				break;

			case TEL_CODE:

				// A null body skips the device check, and then no page is loaded.
				if (null != msg.obj) {
					telCode((String) msg.obj);
				}
				break;
			}

		}

	};
	//这个标志位用于取消收藏的position
	private int cancelPosition;

	//取消结果
	 private void cancelCollectResult(String string) {
		 // Expects {"result":{"status":...,"message":...}}. Status 1 removes the entry at
		 // cancelPosition, and the server message is shown for any status. A reply missing these
		 // keys raises JSONException, which is logged and leaves the list unchanged.
		 try {
			JSONObject result=new JSONObject(string);
			JSONObject result_1=(JSONObject)result.get("result");
			Integer status=(Integer) result_1.get("status");
			String message=(String) result_1.get("message");
			if (status==1) {
				items.remove(cancelPosition);
				adapter.notifyDataSetChanged();
				
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Type "0" sends course_id to the course cancel endpoint and "1" sends video_id to the video
	  * one. entityId and title were set by the long-press listener just before this runs.
	  */
	 void showCancelDialog(final String type) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
			builder.setTitle("温馨提示");
			builder.setMessage("确实要取消收藏\""+title+"\"吗？");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> map=new HashMap<String, String>();
					map.put("user_id", userId);
					String url="";
					if ("0".equals(type)) {
						map.put("course_id", entityId);
						url=CourseUrlPath.URL_CANCEL_COLLECT_COURSE;
						
					}
					if ("1".equals(type)) {
						map.put("video_id", entityId);
						url=CourseUrlPath.URL_CANCEL_COLLECT_VIDEO;
					}
					// 取消课程收藏
					videoImplement.cancelCollectVideo(getActivity(),
							handler, url,
							map, CANCEL_COLLECT);
					// The server reply comes back to handler as CANCEL_COLLECT and is applied by
					// cancelCollectResult.
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}

	/**
	 * The first load is treated as a refresh of page 1. It runs only from telCode after the device
	 * check passes.
	 */
	private void initData() {
		loadData(0);
	}

	private void initViewsAndData() {
		// user_id and tel_code both default to an empty string when the login preferences lack
		// them.
		sp=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId=sp.getString("user_id", "");
		individualImplement = new IndividualImplement();
		videoImplement = new VideoImplement();
		ll_no_course =  (LinearLayout) view
				.findViewById(R.id.ll_no_course);
		hdList = (AutoListView)this.view
				.findViewById(R.id.listView);
		adapter = new MyCollectAdapter(getActivity(), items);

		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		hdList.setOnItemClickListener(new MyOnItemClickListener());
		hdList.setOnItemLongClickListener(new MyOnLongClickListener());

		//检查账号是否已在其它终端登录
		homeImp = new HomeImplement();
		tel_code = sp.getString("tel_code","");
		homeImp = new HomeImplement();
		String url = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> map = new HashMap<String,String>();
		map.put("user_id",userId);
		// No page is requested here. The TEL_CODE reply reaches telCode, which starts the first
		// load only if the device check passes.
		homeImp.search(getActivity(),handler, url, map, TEL_CODE);
	}
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {


			// The row is read through the list view's own adapter with the raw position. entityId
			// and title are stored in fields that the long-press dialog also reads.
			map=(Map<String, String>) hdList.getAdapter().getItem(position);
			entityId=map.get("entity_id");
			title=map.get("title");
			String type=map.get("type");
			String courseType=map.get("course_type");
			
			Intent intent=new Intent();
			intent.putExtra("entity_id", entityId);
			intent.putExtra("title", title);
			intent.putExtra("course_type", courseType);
			// Type "0" opens the course page and "1" the video player; both get the entity_id,
			// title and course_type extras.
			if ("0".equals(type)) {
				intent.setClass(getActivity(), CourseSystemActivity.class);
			}
			if ("1".equals(type)) {
				intent.setClass(getActivity(), VideoMediaPlayPage.class);
			}
			getActivity().startActivity(intent);
		}
	}

	class MyOnLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {
			map=(Map<String, String>) hdList.getAdapter().getItem(position);
			entityId=map.get("entity_id");
			title=map.get("title");
			String type=map.get("type");
			// cancelCollectResult removes items at this index. The list row at position p must
			// correspond to items index p - 1, or the removal will drop the wrong entry.
			cancelPosition = position - 1;
			//长按点击事件弹出Dialog，可以取消收藏
			showCancelDialog(type);
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}

	}

	private void loadData(int what) {

		//延迟700毫秒
		try {
			// Pauses the calling thread for 700 ms before the request is built.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.obtainMessage().what = what;
		// Refresh resets to page 1 and load-more adds one, so page is always the page getData will
		// request. For example, after a refresh and two loads, page is 3.
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page++;
		}
		getData(what);

	}
	private  void telCode(String string){
		try {
			Logger.e(TAG,"===========object============"+string);

			JSONObject object = new JSONObject(string);
			String code = (String) object.get("code");
			// A non-empty code that differs from the one saved at login means the account is
			// active on another device. A broadcast with action com.telcodeFragment is sent and
			// the list is not loaded; an empty code counts as a match.
			if(!code.equals(tel_code) && !code.equals("")){

				// 发送广播，通知账号已在其它终端登录
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				// The broadcast and the toast both need the activity, so a detached fragment stops
				// here.
				if (getActivity() == null) {
					return;
				}
				getActivity().sendBroadcast(intent);

				Toast.makeText(getActivity(),"您的账号已经在其它终端登录，请重新登录",Toast.LENGTH_LONG).show();

			}else{

				initData();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析json数据，得到收藏页列表Item显示的数据
	 * @return
	 */
	public List<Map<String,String>> addItem(String s) {
		// Turns {"result":[...]} into maps keyed entity_id, title (taken from course_name),
		// course_type, type, cover and class_hour, the keys the adapter and listeners read.
		// course_type is read as an int and turned into text, so 2 becomes "2". A parse error
		// partway is logged and the maps built so far are returned.
		if (s == null) {
			return null;
		}

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonString = new JSONObject(s);
			JSONArray jsonArray = (JSONArray) jsonString.get("result");
			if(jsonArray!=null&&jsonArray.length()>0){

				for (int i = 0; i < jsonArray.length(); i++) {

					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject object = (JSONObject) jsonArray.get(i);

					String entity_id= object.getString("entity_id");
					String course_name = object.getString("course_name");
					String course_type = object.getInt("course_type") + "";
					String type = object.getString("type");
					String cover = object.getString("cover");
					String class_hour = object.getString("class_hour");
					map.put("entity_id", entity_id);
					map.put("title", course_name);
					map.put("course_type", course_type);
					map.put("type", type);
					map.put("cover", cover);
					map.put("class_hour", class_hour);
					list.add(map);


				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return list;
	}
	/**
	 * 收藏列表API接口请求
	 * @param what
	 */
	public void getData(int what) {

		//数据请求拼接完整url
		StringBuilder sb = new StringBuilder();
		// Builds a path-style request such as
		// .../getMemberCourseByType/user_id/42/type/collect/page/2/rows/10, asking for 10 entries
		// per page.
		sb.append(IndividualUrlPath.MEMBER_COURSE_BY_TYPE_LIST_URL);
		sb.append("user_id/").append(userId).append("/");
		sb.append("type/").append("collect").append("/");
		sb.append("page/").append(page).append("/");
		sb.append("rows/").append(10);

		// what is passed along with handler, and the handler treats a reply with what 0 as a
		// refresh and 1 as a page to append.
		individualImplement.getMemberCourseListByType(getActivity(),handler,sb.toString(),what);
	}

	/**
	 * 没有数据时的提示布局
	 */
	private LinearLayout ll_no_course;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// view must be set before initViewsAndData, which looks up the list and the empty-state
		// layout inside it.
		view = inflater.inflate(R.layout.my_collect_fragment, container,false);
		initViewsAndData();
		return view;
	}

	/**刷新*/
	@Override
	public void onRefresh() {

		// Pull-to-refresh reloads from page 1, replacing the current items.
		loadData(0);
	}
	/**加载*/
	@Override
	public void onLoad() {
		// Reaching the end of the list requests the next page, which is appended.
		loadData(1);

	}

}
