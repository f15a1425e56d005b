/*
 * Shows the feedback entries fetched from the server page by page and lets the user delete one or
 * reply to one through a popup. initViewAndData wires the list, the adapter and the listeners,
 * then requests the first page. Requests go through IndividualInterface together with the shared
 * handler and a what code, and handleMessage branches on that code: 0 replaces the list, 1 appends
 * to it, and REMOVE_FEEDBACK and REPLY_FEEDBACK parse a status reply. onRemove and onReply store
 * feedbackId and currPosition before showing the dialog or popup, and the result methods act on
 * that stored position. The popup closes on the back key only if the host activity forwards the
 * event to onKeyDown.
 */
package com.zallelin.Individual;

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

/**
 * 我反馈的意见
 */
public class MySuggestManagerOtherFragment extends Fragment implements View.OnClickListener,
    AutoListView.OnRefreshListener, AutoListView.OnLoadListener, MySuggestManagerListAdapter.OnRemoveItemListener,
    MySuggestManagerListAdapter.OnReplyItemListener {

	private static final String TAG = "ManagerSuggestOtherFragment";

	/**
	 * Message codes for the handler. The plain codes 0 (refresh) and 1 (load more) sit beside
	 * these and must not clash with them.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int REMOVE_FEEDBACK = 103;
	private static final int REPLY_FEEDBACK = 104;

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private MySuggestManagerListAdapter adapter;
	private AutoListView hdList;
	/**
	 * One-based page number placed in the list URL. It is reset to 1 on refresh and incremented on
	 * each load-more.
	 */
	private int page = 1;
	private IndividualInterface individualImpl;
	private ProgressDialog dialog;
	private SharedPreferences sp;
	private String userId;
	/**
	 * Set by onRemove or onReply and read again when the server answers, so it always refers to
	 * the last row acted on.
	 */
	private String feedbackId;
	private Map<String, String> map;
	private View view;
	/**
	 * Row view of the item being replied to. Its tag is cast to the adapter's ViewHolder once the
	 * reply succeeds.
	 */
	private View convertView;
	private PopupWindow replyWindow;
	private EditText et_reply_content;
	Button bn_submit, bn_cancel;
	private int currPosition;
	private String title;

	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
		view = inflater.inflate(R.layout.my_suggest_manager_fragment, container, false);
		initViewAndData();
		return view;
  }

	@Override
  public void onResume() {
	  super.onResume();
  }

	/***
	 * 初始化控件并加载数据
	 * 
	 */
	void initViewAndData() {
		// If no user id is stored, it falls back to an empty string, which goes into the list URL
		// as is.
		sp = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		individualImpl = new IndividualImplement();
		hdList = (AutoListView) view.findViewById(R.id.listView);
		adapter = new MySuggestManagerListAdapter(getActivity(), items);
		adapter.setOnRemoveItemListener(this);
		adapter.setOnReplyItemListener(this);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		// Must come after the adapter and listeners are set, because the handler's replies update
		// hdList and adapter.
		initData();
	}

	/***
	 * Handler 方法
	 * 
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADING:
				// SUCC dismisses this dialog without a null check, so it relies on a LOADING
				// message having arrived first.
				dialog = DialogUtil.queryProgrees(getActivity());
				break;
			case SUCC:
				dialog.dismiss();
				break;
			case ERROR:
				if (dialog.isShowing()) dialog.dismiss();
				hdList.setResultSize(0, false);
				break;
			case 0:
				// Refresh: the parsed page replaces items. addItem returns null only for a null
				// body, and in that case the list is just cleared.
				List<Map<String, String>> result0 = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (result0 != null) {
					items.addAll(result0);
					hdList.setResultSize(result0.size());
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// Load-more: the parsed page is appended. A null body leaves the existing rows
				// untouched.
				List<Map<String, String>> result1 = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (result1 != null) {
					items.addAll(result1);
					hdList.setResultSize(result1.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case REMOVE_FEEDBACK:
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

	private void initData() {
		loadData(0);
	}

	private void loadData(final int what) {
		try {
			// Pauses the calling thread for 700 ms before each request. On first load that is the
			// thread running onCreateView.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Message msg = handler.obtainMessage();
		msg.what = what;

		// Only codes 0 and 1 change page. For example, a refresh sets it to 1 and two load-mores
		// then ask for page 3.
		if (what == 0) {
			page = 1;// 从第一页开始下载
		} else if (1 == what) {
			page++;
		}
		getData(what);
	}

	/**
	 * 删除
	 * 
	 */
	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("确实要删除吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Built when the user confirms, so it targets the row most recently passed to
				// onRemove.
				String url = IndividualUrlPath.REMOVE_FEED_BACK_URL + "feedback_id/" + feedbackId;
				individualImpl.removeFeedback(getActivity(), handler, url, REMOVE_FEEDBACK);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 
	 * @Title: addItem
	 * @Description: 解析json数据
	 *               {result:{status:'',message:'',data:[{field1:'',field2:'',
	 *               field3:''},{field1:'', field2:'', field3:''}]}}
	 * @param result
	 * @return List<Map<String,String>>
	 */
	public List<Map<String, String>> addItem(String result) {
		// A null body gives null, and an empty data array gives an empty list. A parse error stops
		// the loop and returns the rows built so far.
		if (result == null) return null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject js = new JSONObject(result);
			js = (JSONObject) js.get("result");
			JSONArray array = (JSONArray) js.get("data");
			if (array == null || array.length() <= 0) {
				return list;
			}
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();

				JSONObject c = (JSONObject) array.get(i);

				map.put("entity_id", c.getString("entity_id"));
				map.put("user", c.getString("user"));
				map.put("user_id", c.getString("user_id"));
				map.put("content", c.getString("content"));
				map.put("addtime", c.getString("addtime"));
				// type is read as an int and stored as text, so 4 becomes "4".
				map.put("type", c.getInt("type") + "");
				map.put("images", c.getString("images"));
				map.put("flag", c.getString("flag"));
				map.put("area", c.getString("area"));
				map.put("ip", c.getString("ip"));
				map.put("address", c.getString("address"));

				// Only the first reply is kept. Rows without replies get no reply_ keys. A missing
				// feedback_reply field throws, and the catch below then ends parsing at that row.
				JSONArray temp = (JSONArray) c.get("feedback_reply");
				if (temp != null && temp.length() > 0) {
					JSONObject t = (JSONObject) temp.get(0);
					map.put("reply_entity_id", t.getString("entity_id"));
					map.put("reply_feedback_id", t.getString("feedback_id"));
					map.put("reply_content", t.getString("content"));
					map.put("reply_addtime", t.getString("addtime"));
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return list;
	}

	/**
	 * 获取数据
	 */
	public void getData(int what) {
		// With userId "7" and page 2, this appends "/user_id/7/type/4/page/2/rows/10", which asks
		// for ten rows per page.
		String url = IndividualUrlPath.ALL_FEED_BACK_LIST_URL + "/user_id/" + userId + "/type/4" + "/page/" + page
		    + "/rows/" + 10;
		individualImpl.myFeedbackLists(getActivity(), handler, url, what);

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
		// The position indexes items directly and is kept for resultRemoveFeedback.
		feedbackId = items.get(position).get("entity_id");
		currPosition = position;
		showDialog();
	}

	@Override
	public void onReply(View contentView, int position) {
		feedbackId = items.get(position).get("entity_id");
		convertView = contentView;
		currPosition = position;
		replyPopupWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_submit:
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
	 * PopupWindow 拦截消息
	 * 
	 * @return 是否关闭了回复窗口
	 */
	public boolean onReplyPressBack() {
		// Returns true only when an open popup was closed, so callers know the back press was
		// consumed.
		if (replyWindow != null && replyWindow.isShowing() == true) {
			replyWindow.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * 回复
	 */
	void replyPopupWindow() {

		final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.my_suggest_manager_list_reply,
		    null);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		et_reply_content = (EditText) contentView.findViewById(R.id.et_reply_content);
		bn_submit = (Button) contentView.findViewById(R.id.bn_submit);
		bn_cancel = (Button) contentView.findViewById(R.id.bn_cancel);

		bn_submit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
		tv_title.setText(items.get(currPosition).get("user"));
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onReplyPressBack();
			}

		});
		// The window is built only once. Later calls reuse its content view: they reset the title
		// and clear the text, and et_reply_content is re-pointed at the field actually on screen.
		if (replyWindow == null) {
			replyWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT);
			replyWindow.setFocusable(true);
			replyWindow.setOutsideTouchable(true);
			replyWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			View layout = replyWindow.getContentView();
			((TextView) layout.findViewById(R.id.tv_title)).setText(items.get(currPosition).get("user"));
			et_reply_content = (EditText) layout.findViewById(R.id.et_reply_content);
			et_reply_content.setText("");
		}
		if (!replyWindow.isShowing()) {
			// Fills the screen, anchored at 0,0 on the fragment's root view.
			replyWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	void requestReplyFeedback() {
		String et_reply_contentValue = et_reply_content.getText().toString();
		// Only a fully empty string is rejected, so whitespace-only text is sent.
		if ("".equals(et_reply_contentValue)) {
			Toast.makeText(getActivity(), "请输入回复内容", Toast.LENGTH_SHORT).show();
		} else {
			// Closing the popup keeps the field's text, and resultReplyFeedback reads it again to
			// update the row.
			onReplyPressBack();
			String url = IndividualUrlPath.REPLY_FEED_BACK_URL;
			Map<String, String> map = new HashMap<String, String>();
			map.put("feedback_id", feedbackId);
			map.put("content", et_reply_contentValue);
			individualImpl.replyFeedback(getActivity(), handler, url, map, REPLY_FEEDBACK);
		}
	}

	void resultRemoveFeedback(String resultData) {
		try {
			JSONObject js = new JSONObject(resultData);
			js = (JSONObject) js.get("result");
			// Any status other than 1 counts as failure. A JSONException is only printed, with no
			// toast.
			int status = (Integer) js.get("status");
			if (status == 1) {
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the row at the position stored by onRemove, not one found by feedbackId.
				items.remove(currPosition);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void resultReplyFeedback(String resultData) {
		try {
			JSONObject js = new JSONObject(resultData);
			js = (JSONObject) js.get("result");
			int status = (Integer) js.get("status");
			if (status == 1) {
				Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
				items.get(currPosition).put("reply_content", et_reply_content.getText().toString());
				adapter.notifyDataSetChanged();
				// Besides refreshing the adapter, it updates the captured row directly: the reply
				// button is hidden and the reply text is shown.
				MySuggestManagerListAdapter.ViewHolder holder = (MySuggestManagerListAdapter.ViewHolder) convertView.getTag();
				holder.bn_reply.setVisibility(View.GONE);
				holder.tv_feed_back_reply.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not a Fragment callback. The host activity has to call it, and it returns true only when the
	 * back press closed the reply popup.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			return onReplyPressBack();
		}
		return false;
	}

}
