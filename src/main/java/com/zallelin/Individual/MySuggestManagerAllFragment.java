/*
 * Lists every feedback entry (type 0) for the user id stored in the login preferences, with
 * pull-to-refresh and load-more through an AutoListView, and lets each row be deleted or replied
 * to. Requests go through IndividualImplement with this fragment's handler; results come back as
 * messages whose what is the op (0 refresh, 1 load more) or REMOVE_FEEDBACK or REPLY_FEEDBACK,
 * with the JSON text as obj. addItem turns a list response into maps that the adapter reads from
 * the shared items list. Remove and reply store feedbackId and currPosition before showing a
 * dialog or popup, and the result handlers read those fields later, so one pending action is
 * tracked at a time.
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

public class MySuggestManagerAllFragment extends Fragment implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		MySuggestManagerListAdapter.OnRemoveItemListener, MySuggestManagerListAdapter.OnReplyItemListener {

	private static final String TAG = "ManagerSuggestAllFragment";
	private View view;
	private AutoListView hdList;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private MySuggestManagerListAdapter adapter;
	private Map<String, String> map;


	private SharedPreferences sp;
	private String userId;
	/**
	 * The 1-based page number put into the list URL; a refresh resets it to 1 and each load-more
	 * raises it by one.
	 */
	private int page = 1;// 当前页


	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int REMOVE_FEEDBACK = 103;
	private static final int REPLY_FEEDBACK = 104;

	private PopupWindow replyWindow;
	private EditText et_reply_content;
	Button bn_submit, bn_cancel;
	private String title;

	private IndividualInterface individualImpl;
	private ProgressDialog dialog;

	private int currPosition;
	
	private String feedbackId;
	
	private View convertView;


	/**
	 * ERROR and SUCC dismiss the progress dialog that a preceding LOADING message created.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil
						.queryProgrees(MySuggestManagerAllFragment.this.getActivity());
				break;
			case ERROR:// 错误
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
			case SUCC:// 成功
				dialog.dismiss();
				break;
			case REMOVE_FEEDBACK:// 用户反馈移除
				if (msg.obj != null) {
					resultRemoveFeedback((String) msg.obj);
				} else {
					Toast.makeText(MySuggestManagerAllFragment.this.getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case REPLY_FEEDBACK:// 用户反馈回复
				if (msg.obj != null) {
					resultReplyFeedback((String) msg.obj);
				} else {
					Toast.makeText(MySuggestManagerAllFragment.this.getActivity(), "回复失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// A refresh replaces the whole list, while op 1 below appends the new page to what is
			// already shown.
			case 0://刷新
				List<Map<String, String>> result = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (result != null) {
					items.addAll(result);
					hdList.setResultSize(result.size());
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case 1://加载
				List<Map<String, String>> r = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (r != null) {
					items.addAll(r);
					hdList.setResultSize(r.size(), true);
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

	private void initData() {
		loadData(0);
	}

	/**
	 * Waits 700 ms on the calling thread before computing the page and starting the request.
	 */
	private void loadData(int op) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = op;
		if (op == 0) {
			page = 1;
		} else if (1 == op) {
			page++;
		}
		getData(op);	
	}
	
	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("确实要删除吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = IndividualUrlPath.REMOVE_FEED_BACK_URL + "feedback_id/" + feedbackId;
				individualImpl.removeFeedback(getActivity(),
						handler, url, REMOVE_FEEDBACK);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * A null response yields null so the handler reports no results; a JSON error is logged and
	 * returns whatever entries were parsed before it, possibly an empty list.
	 */
	public List<Map<String, String>> addItem(String result2) {
		if (result2 == null) {
			return null;
		}
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String resultData = result2;
		JSONObject job = null;
		try {
			job = new JSONObject(resultData);
			JSONObject data = (JSONObject) job.get("result");
			JSONArray array = (JSONArray) data.get("data");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					job = (JSONObject) array.get(i);
					map.put("entity_id", job.getString("entity_id"));
					map.put("user", job.getString("user"));
					map.put("user_id", job.getString("user_id"));
					map.put("content", job.getString("content"));
					map.put("addtime", job.getString("addtime"));
					// type is read as an int and stored as its decimal text, for example 2 becomes
					// "2", the form the row adapters compare against.
					map.put("type", job.getInt("type") + "");
					map.put("images", job.getString("images"));
					map.put("flag", job.getString("flag"));
					map.put("area", job.getString("area"));
					map.put("ip", job.getString("ip"));
					map.put("address", job.getString("address"));
					JSONArray feedback_reply = (JSONArray) job.get("feedback_reply");
					// Only the first reply is kept, under reply_-prefixed keys so its entity_id,
					// content and addtime do not overwrite the entry's own.
					if(feedback_reply != null && feedback_reply.length() > 0) {
						job = (JSONObject) feedback_reply.get(0);
						map.put("reply_entity_id", job.getString("entity_id"));
						map.put("reply_feedback_id", job.getString("feedback_id"));
						map.put("reply_content", job.getString("content"));
						map.put("reply_addtime", job.getString("addtime"));
					}
					result.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return result;
	}

	/**
	 * Ten rows per page; for example user 42 on page 3 gives the path suffix
	 * /user_id/42/type/0/page/3/rows/10.
	 */
	public void getData(int op) {
		String url = IndividualUrlPath.ALL_FEED_BACK_LIST_URL + "/user_id/" + userId
				+ "/type/0" + "/page/" + page + "/rows/" + 10;
		individualImpl.myFeedbackLists(getActivity(), handler, url, op);
	}

	/**
	 * userId must be read before initData, which builds the first list URL from it, and the
	 * adapter is bound to items, the same list the handler clears and fills.
	 */
	void initViewAndData() {
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");

		individualImpl = new IndividualImplement();
		hdList = (AutoListView) view.findViewById(R.id.listView);
		adapter = new MySuggestManagerListAdapter(getActivity(), items);
		adapter.setOnRemoveItemListener(this);
		adapter.setOnReplyItemListener(this);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		initData();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.my_suggest_manager_fragment, container, false);
		initViewAndData();
		return view;
	}
	

	/**
	 * Not a Fragment callback; the hosting activity has to forward key events here, and it returns
	 * true only when a back press closed the reply popup.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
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
	
	@Override
	public void onRemove(int index) {
		feedbackId = items.get(index).get("entity_id");
		currPosition = index;
		showDialog();
	}
	
	@Override
	public void onReply(View convertView, int position) {
		feedbackId = items.get(position).get("entity_id");
		this.convertView = convertView;
		currPosition = position;
		replyPopupWindow();
	}
	
	public boolean onReplyPressBack() {
		boolean b = false;
		if (replyWindow != null && replyWindow.isShowing()) {
			replyWindow.dismiss();
			b = true;
		}
		return b;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * The popup is created once, from the first inflated layout; on later calls that window keeps
	 * its original content, so the text field is re-pointed to the window's own box and cleared
	 * and the title set to the current entry's user.
	 */
	void replyPopupWindow() {
		// 加载弹出窗口的布局   
		View windowLayout = LayoutInflater.from(getActivity()).inflate(R.layout.my_suggest_manager_list_reply, null);// 获取要弹出的视图

		TextView tvTitle = (TextView) windowLayout.findViewById(R.id.tv_title);
		et_reply_content = (EditText) windowLayout
				.findViewById(R.id.et_reply_content);
		bn_submit = (Button) windowLayout.findViewById(R.id.bn_submit);
		bn_cancel = (Button) windowLayout.findViewById(R.id.bn_cancel);
		bn_submit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);

		tvTitle.setText(items.get(currPosition).get("user"));

		windowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReplyPressBack();
			}
		});

		if (replyWindow == null) {
			replyWindow = new PopupWindow(windowLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			replyWindow.setFocusable(true); 
			replyWindow.setOutsideTouchable(true);  
			replyWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			et_reply_content = (EditText) replyWindow.getContentView().findViewById(R.id.et_reply_content);
			et_reply_content.setText("");
			((TextView) replyWindow.getContentView().findViewById(R.id.tv_title)).setText(items.get(currPosition).get("user"));
		}

		if (!replyWindow.isShowing()) {  
			replyWindow.showAtLocation(view, Gravity.CENTER, 0, 0);  
		}
	}

	/**
	 * An empty reply is rejected with a toast before anything is sent; otherwise the popup is
	 * closed and the feedback id and text are passed to replyFeedback.
	 */
	void requestReplyFeedback() {
		String content = et_reply_content.getText().toString();
		if("".equals(content)) {
			Toast.makeText(getActivity(), "请输入回复内容", Toast.LENGTH_SHORT).show();
			return ;
		}
		onReplyPressBack();
		Map<String, String> map = new HashMap<String, String>();
		map.put("feedback_id", feedbackId);
		map.put("content", content);
		individualImpl.replyFeedback(getActivity(),
				handler, IndividualUrlPath.REPLY_FEED_BACK_URL, map, REPLY_FEEDBACK);
	}
	
	/**
	 * The response must carry result.status; 1 removes the entry at currPosition, the position
	 * saved by onRemove.
	 */
	void resultRemoveFeedback(String result) {
		try {
			JSONObject job = new JSONObject(result);
			job = (JSONObject) job.get("result");
			int status = (Integer) job.get("status");
			if(status == 1) {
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

	
	void resultReplyFeedback(String result) {
		try {
			JSONObject job = new JSONObject(result);
			job = (JSONObject) job.get("result");
			int status = (Integer) job.get("status");
			if(status == 1) {
				Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
				// The reply text is read back from the popup's field, which still holds it because
				// the field is cleared only when the popup opens again.
				items.get(currPosition).put("reply_content", et_reply_content.getText().toString());
				adapter.notifyDataSetChanged();
				// The stored row view's holder is updated directly so the reply button hides and
				// the reply line shows on that row.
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

}
