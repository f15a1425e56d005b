/*
 * Shows the signed-in user's feedback list with pull-to-refresh and load-more paging, and lets the
 * user delete an entry or post a reply to it from a popup. Every network call goes through
 * individualImpl with the shared handler and a request code. The handler then parses or checks the
 * response on the main thread: codes 0 and 1 replace or extend the list, and REMOVE_FEEDBACK and
 * REPLY_FEEDBACK update one row. feedbackId and currPosition are set by onRemove or onReply before
 * each request and are read again when its result arrives, so one delete or reply should be in
 * flight at a time.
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

public class MySuggestManagerContentFragment extends Fragment implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, MySuggestManagerListAdapter.OnRemoveItemListener,
		MySuggestManagerListAdapter.OnReplyItemListener {
	/**
	 * Codes the handler switches on, besides 0 (refresh) and 1 (load more), which loadData passes
	 * straight through.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int REMOVE_FEEDBACK = 103;
	private static final int REPLY_FEEDBACK = 104;

	private IndividualInterface individualImpl;

	private SharedPreferences sp;

	/**
	 * Backing list shared with the adapter; it is changed only on the main thread and then
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private static final String TAG = "ManagerSuggestContentFragment";
	private AutoListView hdList;
	private MySuggestManagerListAdapter adapter;
	private View view;
	private ProgressDialog dialog;
	/**
	 * 1-based page number put into the list URL, reset by a refresh and advanced by each
	 * load-more.
	 */
	private int page = 1;
	private String userId;
	private String feedbackId;
	private View convertView;// 当前view
	private int currPosition;// 当前位置

	private PopupWindow replyWindow;
	private EditText et_reply_content;
	Button bn_submit;
	Button bn_cancel;
	private Map<String, String> map;
	private String title;

	private void initData() {
		loadData(0);

	}

	/**
	 * Code 0 restarts at page 1, code 1 moves to the next page, and any other value keeps the
	 * current page.
	 */
	private void loadData(int Code) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = Code;
		if (Code == 0) {
			page = 1;
		} else if (1 == Code) {
			page++;
		}
		// Code goes with the request so the response comes back under the same case, which decides
		// whether rows are replaced or appended.
		getData(Code);

	}

	/**
	 * 列表处理
	 * 
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refresh result: the old rows are cleared before the new page is added, so a failed
			// or empty response leaves the list empty.
			case 0:
				List<Map<String, String>> result = addItem((String) msg.obj);// 将返回的JSON数据进行解析，并返回list集合
				// 更新拉动列表状态
				hdList.onRefreshComplete();
				// 更新数据结果
				items.clear();
				if (result != null) {
					items.addAll(result);
					hdList.setResultSize(result.size());
					adapter.notifyDataSetChanged();
				} else {
					// 如果服务器端无数据也要拉动刷新数据集合
					hdList.setResultSize(0, false);
				}
				break;
			// Load-more result: rows are appended, and a null parse result tells the list that no
			// more pages follow.
			case 1:
				List<Map<String, String>> results = addItem((String) msg.obj);// 将返回的JSON数据进行解析，并返回list集合
				hdList.onLoadComplete();
				if (results != null) {
					items.addAll(results);
					hdList.setResultSize(results.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case LOADING:
				dialog = DialogUtil.queryProgrees(getActivity());
				break;
			case ERROR:
				// The null-safe isShowing check is needed because dialog is assigned only when a
				// LOADING message has arrived.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
			case SUCC:
				dialog.dismiss();
				break;
			case REMOVE_FEEDBACK:
				// A null obj means no response body, which counts as a failed delete.
				if (msg.obj != null) {
					resultRemoveFeedback((String) msg.obj);
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case REPLY_FEEDBACK:
				if (msg.obj != null) {
					resultReplyFeedback((String) msg.obj);
				} else {
					Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
				}

				break;

			}
		};
	};

	/**
	 * 提示删除反馈对话框
	 */
	private void showDialog() {

		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("确实要删除吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The id is appended as a path segment, so feedbackId must already be set by
				// onRemove.
				String url = IndividualUrlPath.REMOVE_FEED_BACK_URL + "feedback_id/" + feedbackId;
				individualImpl.removeFeedback(getActivity(), handler, url, REMOVE_FEEDBACK);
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
	 * 定义ArrayList<Map<String,String>>格式的集合 用来存储从json数据中解析出来的内容
	 */
	public List<Map<String, String>> addItem(String json) {
		Map<String, String> map;
		List<Map<String, String>> list = null;
		if (json != null) {
			list = new ArrayList<Map<String, String>>();
			try {
				// 最外层解析
				JSONObject result = new JSONObject(json);
				JSONObject array2 = (JSONObject) result.get("result");
				JSONArray array = (JSONArray) array2.get("data");
				JSONObject item = null;
				if (array != null && array.length() > 0) {
					// 循环遍历
					for (int i = 0; i < array.length(); i++) {
						map = new HashMap<String, String>();
						// 根据位置得到对应集合对应的数据
						item = (JSONObject) array.get(i);

						String enityId = item.getString("entity_id");
						// 放到map集合中以便在适配器中取出
						map.put("entity_id", enityId);
						// 初始化item中的各项内容

						map.put("user", item.getString("user"));
						map.put("user_id", item.getString("user_id"));
						map.put("content", item.getString("content"));
						map.put("addtime", item.getString("addtime"));
						map.put("type", item.getInt("type") + "");
						map.put("images", item.getString("images"));
						map.put("flag", item.getString("flag"));
						map.put("area", item.getString("area"));
						map.put("ip", item.getString("ip"));
						map.put("address", item.getString("address"));

						JSONArray array3 = (JSONArray) item.get("feedback_reply");
						if (array3 != null && array3.length() > 0) {
							JSONObject item2 = (JSONObject) array3.get(0);
							map.put("reply_entity_id", item2.getString("entity_id"));
							map.put("reply_feedback_id", item2.getString("feedback_id"));

							map.put("reply_content", item2.getString("content"));
							map.put("reply_addtime", item2.getString("addtime"));

						}
						// 将map中的值放到list集合里以便在适配器中取出
						list.add(map);
					}
				}
				// 捕获异常并处理

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "json数据转换错误");
			}
		}
		return list;
	}

	/**
	 * 通过HTTP获取服务器的JSON数据
	 */
	public void getData(int Code) {

		// With page 2 this builds ".../user_id/<id>/type/1/page/2/rows/10", ten rows per page.
		String url = IndividualUrlPath.ALL_FEED_BACK_LIST_URL + "/user_id/" + userId + "/type/" + 1 + "/page/" + page
				+ "/rows/" + 10;

		individualImpl.myFeedbackLists(getActivity(), handler, url, Code);

	}

	void initViewAndData() {

		// userId falls back to an empty string when no login is stored, and it is still placed in
		// the URL.
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");

		individualImpl = new IndividualImplement();
		hdList = (AutoListView) view.findViewById(R.id.listView);

		// The adapter holds the same items list, which is why the handler changes items in place
		// instead of replacing it.
		adapter = new MySuggestManagerListAdapter(getActivity(), items);
		adapter.setOnRemoveItemListener(this);
		adapter.setOnReplyItemListener(this);
		hdList.setAdapter(adapter);

		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		initData();

	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRemove(int position) {
		// 设置当前删除的反馈ID
		feedbackId = items.get(position).get("entity_id");
		// Kept so resultRemoveFeedback knows which row to drop once the server confirms.
		currPosition = position;
		showDialog();

	}

	@Override
	public void onReply(View view, int position) {
		// 设置当前回复的反馈ID
		feedbackId = items.get(position).get("entity_id");
		// The row view is kept so a successful reply can switch its button and reply text directly
		// through its ViewHolder.
		convertView = view;
		currPosition = position;
		replyPopupWindow();// 弹出对话框

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_submit:
			// The popup is dismissed before the request; the EditText keeps its text, so
			// requestReplyFeedback and resultReplyFeedback can still read it.
			onReplyPressBack();
			requestReplyFeedback();
			break;
		case R.id.bn_cancel:

			onReplyPressBack();
			break;

		}

	}

	/**
	 * Not a Fragment callback; it returns true only when it closed a showing reply popup, letting
	 * the host consume the back key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return onReplyPressBack();
		}

		return false;
	}

	public boolean onReplyPressBack() {
		if (replyWindow != null) {
			if (replyWindow.isShowing()) {
				replyWindow.dismiss();
				return true;
			}
		}
		return false;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 回复建议popupwindow
	 */

	void replyPopupWindow() {
		// A fresh view is inflated on every call, but only the first one becomes the window
		// content; its buttons got this listener on that first call.
		View pupopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_suggest_manager_list_reply, null);
		TextView tvTitle = (TextView) pupopView.findViewById(R.id.tv_title);
		et_reply_content = (EditText) pupopView
				.findViewById(R.id.et_reply_content);
		bn_submit = (Button) pupopView.findViewById(R.id.bn_submit);
		bn_cancel = (Button) pupopView.findViewById(R.id.bn_cancel);

		bn_submit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
		tvTitle.setText(items.get(currPosition).get("user"));
		// 点击其他位置取消对话框
		pupopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReplyPressBack();
			}
		});
		// 只在第一次创建弹窗，之后复用并清空输入框
		if (replyWindow == null) {
			replyWindow = new PopupWindow(pupopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			replyWindow.setFocusable(true);
			replyWindow.setOutsideTouchable(true);
			replyWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			;
		} else {
			// 清空
			et_reply_content = (EditText) replyWindow.getContentView().findViewById(R.id.et_reply_content);
			et_reply_content.setText("");
			((TextView) replyWindow.getContentView().findViewById(R.id.tv_title)).setText(items.get(currPosition).get("user"));
		}
		if (!replyWindow.isShowing()) {
			replyWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		}
	}

	/**
	 * 请求回复反馈
	 */
	void requestReplyFeedback() {
		String content = et_reply_content.getText().toString();
		// An empty reply sends nothing and only shows a prompt.
		if ("".equals(content)) {
			Toast.makeText(getActivity(), "请输入回复内容", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("feedback_id", feedbackId);
			map.put("content", content);

			individualImpl.replyFeedback(getActivity(), handler, IndividualUrlPath.REPLY_FEED_BACK_URL, map,
					REPLY_FEEDBACK);
		}

	}

	/**
	 * 处理删除反馈返回结果
	 */
	void resultRemoveFeedback(String result) {
		JSONObject array;
		try {
			array = new JSONObject(result);
			// Success is status 1 inside the result object; the row at currPosition is then
			// removed locally, with no reload.
			int status = (Integer) ((JSONObject) array.get("result")).get("status");
			if (status == 1) {
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				items.remove(currPosition);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理回复反馈返回结果
	 */
	void resultReplyFeedback(String result) {
		JSONObject array;
		try {
			array = new JSONObject(result);
			int status = (Integer) ((JSONObject) array.get("result")).get("status");

			if (status == 1) {
				Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
				// 刷新内容
				Map<String, String> map = items.get(currPosition);
				// The reply is stored in the row map so the adapter shows it again when the row is
				// rebuilt.
				map.put("reply_content", et_reply_content.getText().toString());

				adapter.notifyDataSetChanged();
				// 改变状态
				MySuggestManagerListAdapter.ViewHolder holder = (MySuggestManagerListAdapter.ViewHolder) convertView
						.getTag();
				holder.bn_reply.setVisibility(View.GONE);
				holder.tv_feed_back_reply.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_suggest_manager_fragment, container, false);
		initViewAndData();
		return view;
	}

}
