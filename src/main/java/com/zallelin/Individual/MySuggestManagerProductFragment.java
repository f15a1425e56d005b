/*
 * Shows a paged list of feedback entries for the user stored in the "login" preferences, and lets
 * the user delete or reply to each entry. Requests go out through IndividualInterface with the
 * shared handler, and each result comes back as a Message whose what code picks the branch in
 * handleMessage. Codes 0 and 1 carry list JSON, which addItem turns into row maps. Codes 103 and
 * 104 carry delete and reply results for the row saved by onRemove or onReply. That row is held in
 * feedbackId, currPosition and convertView until the response arrives.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class MySuggestManagerProductFragment extends Fragment implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		MySuggestManagerListAdapter.OnRemoveItemListener, MySuggestManagerListAdapter.OnReplyItemListener {
	private static final String TAG = "ManagerSuggestProductFragment";
	private View view;
	private AutoListView hdList;
	/**
	 * Rows shown by the adapter, one map per feedback entry. It is changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private MySuggestManagerListAdapter adapter;
	/**
	 * The 1-based page number put into the list URL. Refresh resets it and load-more advances it.
	 */
	private int page = 1;
	private IndividualInterface individualImpl;
	private ProgressDialog dialog;
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int REMOVE_FEEDBACK = 103;
	private static final int REPLY_FEEDBACK = 104;
	private PopupWindow replyWindow;
	private Map<String, String> map;
	private String userId;
	/**
	 * Entity id of the row picked for delete or reply, read later when the request URL or form is
	 * built.
	 */
	private String feedbackId;
	private EditText et_reply_content;
	private String title;
	/**
	 * Row view of the entry being replied to; resultReplyFeedback reads its ViewHolder tag.
	 */
	private View convertView;
	/**
	 * Index into items of the picked row, used when the server answers to remove or update that
	 * row.
	 */
	private int currPosition;
	private SharedPreferences sp;
	Button bn_submit;
	Button bn_cancel;

	/**
	 * Expects msg.obj to be a JSON string (or null) for the list, delete and reply codes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Refresh result: the list is cleared and refilled. A null body leaves it empty and
			// reports no results.
			case 0:
				List<Map<String, String>> itemss = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (itemss != null) {
					items.addAll(itemss);
					hdList.setResultSize(itemss.size());
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			// Load-more result: new rows are appended after the existing ones instead of replacing
			// them.
			case 1:
				itemss = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (itemss != null) {
					items.addAll(itemss);
					hdList.setResultSize(itemss.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case LOADING:
				dialog = DialogUtil.queryProgrees(getActivity());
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
			// A null body is treated as a failed delete, and no row is removed.
			case REMOVE_FEEDBACK:
				if (msg.obj != null) {
					resultRemoveFeedback((String) msg.obj);
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case REPLY_FEEDBACK:
				if (msg.obj != null) {
					resultReplyFeedback((String) msg.obj);
				} else {
					Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		}

	};

	private void initData() {
		loadData(0);
	}

	/**
	 * The what code picks the mode: 0 refreshes from page 1 and 1 loads the next page. The same
	 * code is passed on so the reply lands in the matching handler branch.
	 */
	private void loadData(int what) {

		try {
			// Blocks the calling thread for 700 ms before the request is built.
			Thread.sleep(700);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}

		handler.obtainMessage().what = what;
		// Example: after a refresh page is 1, and two load-more calls make it 3. Any other code
		// leaves page unchanged.
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page++;
		}

		getData(what);
	}

	/**
	 * 删除提示
	 */
	private void showDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(
				getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("确实要删除吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// The delete URL needs feedbackId, so onRemove must have set it before
						// this dialog is shown.
						final String url = IndividualUrlPath.REMOVE_FEED_BACK_URL
								+ "feedback_id/" + feedbackId;
						individualImpl.removeFeedback(getActivity(), handler,
								url, REMOVE_FEEDBACK);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns null only for a null body. If parsing fails partway, it returns the rows built so
	 * far, which may be none.
	 */
	public List<Map<String, String>> addItem(final String json) {
		if (json == null) {
			return null;
		}

		final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		JSONArray list1;
		try {
			// Rows are read from result.data. An empty array yields an empty list, not null.
			list1 = (JSONArray) ((JSONObject) (new JSONObject(json))
					.get("result")).get("data");
			if (list1 != null && list1.length() > 0) {
				for (int i = 0; i < list1.length(); i++) {
					final Map<String, String> item = new HashMap<String, String>();
					final JSONObject object = (JSONObject) list1.get(i);
					item.put("entity_id", object.getString("entity_id"));
					item.put("user", object.getString("user"));
					item.put("user_id", object.getString("user_id"));
					item.put("content", object.getString("content"));
					item.put("addtime", object.getString("addtime"));
					// type is read as an int and stored as its decimal string, e.g. 2 becomes "2".
					item.put("type", object.getInt("type") + "");
					item.put("images", object.getString("images"));
					item.put("flag", object.getString("flag"));
					item.put("area", object.getString("area"));
					item.put("ip", object.getString("ip"));
					item.put("address", object.getString("address"));

					// Only the first reply is copied into reply_* keys. Entries without replies
					// get no reply_* keys at all.
					final JSONArray feedback_reply = (JSONArray) object
							.get("feedback_reply");
					if (feedback_reply != null && feedback_reply.length() > 0) {
						final JSONObject object2 = (JSONObject) feedback_reply
								.get(0);
						item.put("reply_entity_id",
								object2.getString("entity_id"));
						item.put("reply_feedback_id",
								object2.getString("feedback_id"));
						item.put("reply_content", object2.getString("content"));
						item.put("reply_addtime", object2.getString("addtime"));
					}

					items.add(item);
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return items;
	}

	/**
	 * Example: with page 3 the URL ends in "/user_id/<id>/type/2/page/3/rows/10", asking for ten
	 * entries per page.
	 */
	public void getData(final int what) {
		final String url = IndividualUrlPath.ALL_FEED_BACK_LIST_URL
				+ "/user_id/" + userId + "/type/2" + "/page/" + page + "/rows/"
				+ 10;
		individualImpl.myFeedbackLists(getActivity(), handler, url, what);
	}

	void initViewAndData() {
		// user_id falls back to an empty string when no login was saved.
		sp = getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		individualImpl = new IndividualImplement();
		hdList = (AutoListView) view.findViewById(R.id.listView);
		adapter = new MySuggestManagerListAdapter(getActivity(), items);
		adapter.setOnRemoveItemListener(this);
		adapter.setOnReplyItemListener(this);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		// Must run last, after hdList and adapter are set up, because the first refresh's result
		// uses both.
		initData();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bn_submit:
			// The popup is closed first; the EditText keeps its text, so the request can still
			// read the content.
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

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_suggest_manager_fragment, container, false);
		initViewAndData();
		return view;
	}

	/**
	 * Returns true only when it closed an open reply window, so a caller can treat the back press
	 * as handled.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			return onReplyPressBack();
		}
		return false;
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	/** 删除意见反馈 */
	@Override
	public void onRemove(final int position) {
		// Only saves the row and asks for confirmation. Nothing is sent until the dialog's confirm
		// button is pressed.
		feedbackId = items.get(position).get("entity_id");
		currPosition = position;
		showDialog();
	}

	/** 打开回复意见窗口 */
	@Override
	public void onReply(final View convertView, final int position) {
		// Saves the row view as well, so a successful reply can switch that row's buttons without
		// a rebind.
		this.feedbackId = items.get(position).get("entity_id");
		this.convertView = convertView;
		currPosition = position;
		replyPopupWindow();
	}

	public boolean onReplyPressBack() {
		if (replyWindow != null && replyWindow.isShowing()) {
			replyWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Inflates a fresh layout on every call, but only the first call uses it to build the window.
	 */
	void replyPopupWindow() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View replyView = inflater.inflate(
				R.layout.my_suggest_manager_list_reply, null);
		final TextView tv_title = (TextView) replyView
				.findViewById(R.id.tv_title);
		et_reply_content = (EditText) replyView
				.findViewById(R.id.et_reply_content);
		bn_submit = (Button) replyView.findViewById(R.id.bn_submit);
		bn_cancel = (Button) replyView.findViewById(R.id.bn_cancel);
		bn_submit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
		tv_title.setText(items.get(currPosition).get("user"));

		// A tap on the popup's background closes the window.
		replyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onReplyPressBack();
			}
		});

		if (replyWindow == null) {
			replyWindow = new PopupWindow(replyView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			replyWindow.setFocusable(true);
			replyWindow.setOutsideTouchable(true);
			replyWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			// For a reused window, et_reply_content is pointed back at the shown field, which is
			// cleared and given the new row's user.
			et_reply_content = (EditText) replyWindow.getContentView()
					.findViewById(R.id.et_reply_content);
			et_reply_content.setText("");
			((TextView) replyWindow.getContentView().findViewById(R.id.tv_title))
					.setText(items.get(currPosition).get("user"));
		}

		// The window is centered over the fragment's root view.
		if (!replyWindow.isShowing()) {
			replyWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}

	}

	/***
	 * 回复意见反馈
	 */
	void requestReplyFeedback() {
		final String content = et_reply_content.getText().toString();

		// Only an exactly empty field is rejected. Whitespace-only text is still sent.
		if ("".equals(content)) {
			Toast.makeText(getActivity(), "请输入回复内容", Toast.LENGTH_SHORT).show();
			return;
		}

		final Map<String, String> data = new HashMap<String, String>();
		data.put("feedback_id", feedbackId);
		data.put("content", content);

		individualImpl.replyFeedback(getActivity(), handler,
				IndividualUrlPath.REPLY_FEED_BACK_URL, data, REPLY_FEEDBACK);
	}

	/**
	 * 删除意见反馈后的操作
	 */
	void resultRemoveFeedback(final String json) {
		JSONObject result;
		try {
			result = (JSONObject) (new JSONObject(json)).get("result");
			// A status of 1 means success; any other value shows the failure toast and leaves the
			// list as it is.
			final int status = (Integer) result.get("status");

			if (status == 1) {
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the row at the index saved by onRemove.
				items.remove(currPosition);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 回复意见反馈后的操作
	 */
	void resultReplyFeedback(final String json) {
		JSONObject result;
		try {
			result = (JSONObject) (new JSONObject(json)).get("result");
			final int status = (Integer) result.get("status");
			if (status == 1) {
				Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
				// The reply text is taken from the same EditText, which still holds what was
				// submitted.
				items.get(currPosition).put("reply_content",
						et_reply_content.getText().toString());
				adapter.notifyDataSetChanged();

				// Hides the reply button and shows the reply text straight on the saved row view.
				final MySuggestManagerListAdapter.ViewHolder holder = (MySuggestManagerListAdapter.ViewHolder) convertView.getTag();
				holder.bn_reply.setVisibility(View.GONE);
				holder.tv_feed_back_reply.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}

	}
}
