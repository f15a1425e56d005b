/*
 * Shows one user's feedback entries, requested with type 3, in a paged pull-to-refresh list, and
 * lets the user delete or answer each one. List requests go from loadData through getData to the
 * IndividualInterface implementation, and responses come back to the shared handler, whose cases 0
 * and 1 replace or extend items before the adapter is notified. The adapter calls back onRemove
 * and onReply with a row index; those save the chosen entry, its entity_id and its position in
 * fields that the confirm dialog, the reply popup and the later result handlers read.
 * initViewAndData must run after the layout is inflated, since it looks up the list inside view.
 */
package com.zallelin.Individual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;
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

public class MySuggestManagerTechnologyFragment extends Fragment implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		MySuggestManagerListAdapter.OnRemoveItemListener, MySuggestManagerListAdapter.OnReplyItemListener {
	private static final String TAG = "ManagerSuggestTechnologyFragment";
	private View view;
	private AutoListView hdList;
	private MySuggestManagerListAdapter adapter;
	private View convertView;
	/**
	 * Backing list shared with the adapter; it is only cleared, appended to or shrunk in place,
	 * never replaced, so notifyDataSetChanged is enough for the adapter to see changes.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Message codes for the handler; they sit above 0 and 1, which the handler uses for refresh
	 * and load-more results.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int REMOVE_FEEDBACK = 103;
	private static final int REPLY_FEEDBACK = 104;
	private ProgressDialog dialog;
	private SharedPreferences sp;
	private String userId;
	/**
	 * Page number sent with each list request; a refresh resets it to 1 and each load-more adds
	 * one before the request is built.
	 */
	private int page = 1;
	private String feedbackId;
	private IndividualInterface individualImpl;
	private Map<String, String> map;
	private EditText et_reply_content;
	Button bn_submit;
	Button bn_cancel;
	private PopupWindow replyWindow;
	private int currPosition;
	private Map<String, String> removeItem;
	private Map<String, String> replyItem;
	private String title;

	/**
	 * 自动加载刷新数据
	 */
	private void initData() {
		// Code 0 is the refresh path, so the first screen starts at page 1.
		loadData(0);
	}

	/**
	 * 获取数据
	 * 
	 * @param what
	 */
	private void loadData(int what) {
		// 睡眠0.7s
		try {
			// Pauses the calling thread for 0.7 s before the request; an interrupt only prints the
			// trace and the request still goes out.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		// Example: after a refresh page is 1, and two load-more calls then give 2 and 3. Any other
		// code leaves page unchanged but is still passed on as the message code.
		if (0 == what) {// 刷新，第一页开始
			page = 1;
		} else if (1 == what) {
			page += 1;
		}
		getData(what);
	}

	/**
	 * 删除提示
	 */
	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("确实要删除吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// feedbackId was set by onRemove for the tapped entry; the server answer
						// returns to the handler under REMOVE_FEEDBACK.
						String url = IndividualUrlPath.REMOVE_FEED_BACK_URL
								+ "feedback_id/" + feedbackId;
						individualImpl.removeFeedback(getActivity(), handler,
								url, REMOVE_FEEDBACK);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 * @return 返回组装的数据
	 */
	public List<Map<String, String>> addItem(String data) {
		// Only null input yields null, which the handler treats as no result; any other input
		// yields a list, possibly empty.
		if (data == null) {
			return null;
		}
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		try {
			JSONObject object = new JSONObject(data);
			// A missing key or wrong type throws, and the catch below returns res as it stands:
			// empty for a broken envelope, or holding the entries parsed before the failing one.
			JSONObject result = (JSONObject) object.get("result");
			JSONArray array = (JSONArray) result.get("data");
			if (array != null && array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject feedbackObject = (JSONObject) array.get(i);
					map.put("entity_id", feedbackObject.getString("entity_id"));
					map.put("user", feedbackObject.getString("user"));
					map.put("user_id", feedbackObject.getString("user_id"));
					map.put("content", feedbackObject.getString("content"));
					map.put("addtime", feedbackObject.getString("addtime"));
					// type is read as an int and stored as its decimal text, so every map value is
					// a String.
					map.put("type", feedbackObject.getInt("type") + "");
					map.put("images", feedbackObject.getString("images"));
					map.put("flag", feedbackObject.getString("flag"));
					map.put("area", feedbackObject.getString("area"));
					map.put("ip", feedbackObject.getString("ip"));
					map.put("address", feedbackObject.getString("address"));
					JSONArray feedbackReply = (JSONArray) feedbackObject
							.get("feedback_reply");
					// Only the first reply is copied; an entry with an empty feedback_reply array
					// gets no reply_* keys.
					if (feedbackReply != null && feedbackReply.length() > 0) {
						JSONObject replyObject = (JSONObject) feedbackReply
								.get(0);
						map.put("reply_entity_id",
								replyObject.getString("entity_id"));
						map.put("reply_feedback_id",
								replyObject.getString("feedback_id"));
						map.put("reply_content",
								replyObject.getString("content"));
						map.put("reply_addtime",
								replyObject.getString("addtime"));
					}
					res.add(map);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return res;
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, String>> res = null;
			switch (msg.what) {
			case LOADING:
				// The progress dialog created here is the one that ERROR and SUCC later dismiss.
				dialog = DialogUtil
						.queryProgrees(getActivity());
				break;
			case REMOVE_FEEDBACK:
				if(msg.obj != null){
					resultRemoveFeedback((String) msg.obj);
				}else{
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case REPLY_FEEDBACK:
				if(msg.obj != null){
					resultReplyFeedback((String) msg.obj);
				}else{
					Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
			case SUCC:
				dialog.dismiss();
				break;
			// A refresh replaces the whole list, and items is cleared even when parsing fails, so
			// a failed refresh leaves the list empty.
			case 0: // 刷新
				res = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (res != null) {
					items.addAll(res);
					// Passes the number of entries just received, e.g. 10 for a full page of
					// rows/10; load-more uses the two-argument form with true.
					hdList.setResultSize(res.size());
					adapter.notifyDataSetChanged();

				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case 1: // 加载更多
				res = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (res != null) {
					items.addAll(res);
					// Appends rather than replaces, so entries from earlier pages stay in front.
					hdList.setResultSize(res.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 请求数据
	 * 
	 * @param what
	 *            标记，刷新和加载
	 */
	public void getData(int what) {
		// Example: with userId 42 and page 2 the path ends in /user_id/42/type/3/page/2/rows/10,
		// ten entries per page. Handler cases 0 and 1 expect the response under the same what code
		// passed here.
		String url = IndividualUrlPath.ALL_FEED_BACK_LIST_URL + "/user_id/"
				+ userId + "/type/" + 3 + "/page/" + page + "/rows/"
				+ 10;
		individualImpl.myFeedbackLists(getActivity(), handler, url, what);
	}

	/**
	 * 初始化view 和数据
	 */
	void initViewAndData() {

		// The user id comes from the "login" preferences; when it is absent an empty string goes
		// into the list URL.
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		individualImpl = new IndividualImplement();
		hdList = (AutoListView)view.findViewById(R.id.listView);
		adapter = new MySuggestManagerListAdapter(getActivity(), items);
		adapter.setOnRemoveItemListener(this);
		adapter.setOnReplyItemListener(this);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		// Loads the first page at once; adapter and listeners must already be set because the
		// result reaches the handler, which uses hdList and adapter.
		initData();

	}
	/**
	 * 回复框点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_submit:
			// Dismissing does not clear et_reply_content, so requestReplyFeedback and later
			// resultReplyFeedback still read the typed text.
			onReplyPressBack();
			requestReplyFeedback();
			break;
		case R.id.bn_cancel:
			onReplyPressBack();
			break;
		default:
			break;
		}
	}
	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_suggest_manager_fragment, container,
				false);
		initViewAndData();
		return view;
	}

	/**
	 * Not a Fragment callback; it returns true only when it closed an open reply window, so a
	 * caller forwarding back presses can consume the event then and pass it on otherwise.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return onReplyPressBack();
		}

		return false;
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		loadData(1);
	}
	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		loadData(0);

	}
	/**
	 * 删除反馈
	 */
	@Override
	public void onRemove(int index) {
		// removeItem is the entry tapped now. The remove result deletes that entry later,
		// wherever it sits then.
		removeItem = items.get(index);
		feedbackId = items.get(index).get("entity_id");
		currPosition = index;
		showDialog();

	}
	/**
	 * 回复
	 */
	@Override
	public void onReply(View convertView,int index) {
		feedbackId = items.get(index).get("entity_id");
		this.convertView = convertView;
		replyItem = items.get(index);
		currPosition = index;
		replyPopupWindow();

	}
	/**
	 * Shared by both buttons, the backdrop tap and onKeyDown; the window is hidden, not released,
	 * so replyPopupWindow can reuse it.
	 */
	public boolean onReplyPressBack(){
		if (replyWindow != null && replyWindow.isShowing()) {
			replyWindow.dismiss();
			return true;
		}else {
			return false;
		}
	}
	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 回复的popuWindow
	 */
	@SuppressWarnings("deprecation")
	void replyPopupWindow() {
		View replyView = null;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		replyView = inflater.inflate(R.layout.my_suggest_manager_list_reply,
				null);
		TextView tv_title = (TextView) replyView.findViewById(R.id.tv_title);
		et_reply_content = (EditText)replyView.findViewById(R.id.et_reply_content);
		bn_submit = (Button)replyView.findViewById(R.id.bn_submit);
		bn_cancel = (Button)replyView.findViewById(R.id.bn_cancel);
		bn_submit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
		// currPosition was set by onReply just before, so the title shows that entry's user.
		tv_title.setText(items.get(currPosition).get("user"));
		// The popup fills the screen, and a tap on its root view closes it.
		replyView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View clickedView) {
				onReplyPressBack();
			}
					
		});

		// The window is built once around the first inflated view and then kept. On later calls
		// the newly inflated view is not shown, so the edit field and title are looked up again in
		// the existing content and the old text is cleared.
		if (replyWindow == null) {
			replyWindow = new PopupWindow(replyView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			replyWindow.setFocusable(true);
			replyWindow.setOutsideTouchable(true);
			replyWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else{
			et_reply_content = (EditText)replyWindow.getContentView().findViewById(R.id.et_reply_content);
			et_reply_content.setText("");
			((TextView) replyWindow.getContentView().findViewById(R.id.tv_title)).setText(items.get(currPosition).get("user"));
		}
		if (!replyWindow.isShowing()) {
			// Anchored to the fragment's root view; since the window is full-screen, the zero
			// offsets place it over the whole area.
			replyWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		}

	}
	/**
	 * 回复数据
	 */
	void requestReplyFeedback(){
		String reply_content = et_reply_content.getText().toString();
		// An empty field only shows a hint toast and sends nothing; text made only of spaces still
		// counts as content.
		if("".equals(reply_content)){
			Toast.makeText(getActivity(), "请输入回复内容", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> map = new HashMap<String,String>();
			// feedbackId is the entity_id saved by onReply; the answer returns to the handler as
			// REPLY_FEEDBACK.
			map.put("feedback_id", feedbackId);
			map.put("content", reply_content);
			individualImpl.replyFeedback(getActivity(), handler,IndividualUrlPath.REPLY_FEED_BACK_URL, map, REPLY_FEEDBACK);
		}
	}
	/**
	 * 删除反馈的结果
	 * @param data
	 */
	void resultRemoveFeedback(String data){
		try {
			JSONObject object = new JSONObject(data);
			JSONObject result = (JSONObject) object.get("result");
			int status = (Integer) result.get("status");
			// Only status 1 counts as success; any other status leaves items untouched, and a
			// JSONException only prints the trace, with no toast.
			if(status == 1){
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the entry saved in onRemove. Nothing is removed if a reload dropped it.
				items.remove(removeItem);
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 回复数据
	 * @param data
	 */
	void resultReplyFeedback(String data){
		try {
			JSONObject object = new JSONObject(data);
			JSONObject result = (JSONObject)object.get("result");
			int status = (Integer) result.get("status");
			if(status == 1){
				Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
				// Stores the text still in the reply field and then edits the row view captured in
				// onReply directly while it still shows that entry. That view's tag must be the adapter's ViewHolder.
				replyItem.put("reply_content", et_reply_content.getText().toString());
				adapter.notifyDataSetChanged();
				MySuggestManagerListAdapter.ViewHolder viewHolder = (MySuggestManagerListAdapter.ViewHolder)convertView.getTag();
				// Example: with one header view and convertView at list position 3, the row shows
				// index 2, and the views change only if replyItem is still at index 2, since a
				// recycled row may now show another entry; indexOf gives -1 once the entry is
				// gone.
				if (hdList.getPositionForView(convertView) - hdList.getHeaderViewsCount() == items.indexOf(replyItem)) {
					viewHolder.bn_reply.setVisibility(View.GONE);
					viewHolder.tv_feed_back_reply.setVisibility(View.VISIBLE);
				}
			}else{
				Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
