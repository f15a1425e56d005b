/*
 * Shows the signed-in user's collected ecode entries in a paged pull-to-refresh list, and lets the
 * user open them, write notes on them and remove them from the collection, one at a time or by
 * multi-select. On create it first asks the server for the account's device code, and page one
 * loads only when that code matches the stored one or comes back empty. Every network reply
 * arrives through one Handler keyed by message code. The Handler parses the JSON and updates the
 * static items list the adapter displays. Submitting a note must follow Note(), which records
 * enoteId and the HomeImplement the submit reuses.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Home.UrlWebActivity;
import com.zallelin.R;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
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

/**
 * ecode收藏夹
 * 
 */
public class MyECodeListActivity extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private static final String TAG = "MyStudyCodeListActivity";
	/**
	 * Handler message codes. Refresh and load-more replies arrive as 0 and 1 because getData
	 * passes its type as the code, so every other code here must avoid those two values.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = LOADING + 1;
	private static final int SUCC = ERROR + 1;
	private static final int STUDYCODE = 103;
	private AutoListView hdList;
	private ImageView iv_back;
	/**
	 * Backing list for the adapter: a refresh replaces it and a load-more appends to it. Being
	 * static, it outlives any one instance of this activity.
	 */
	public static List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private MyECodeAdapter adapter;// 当前正在使用的adapter
	/**
	 * Page number sent to the server: reset to 1 on refresh and raised by one on each load-more.
	 */
	private int page = 1;
	private IndividualInterface individualImpl;
	private ProgressDialog dialog;
	private SharedPreferences sp;
	private String userId;
	private LinearLayout ll_alldel;
	private CheckBox checkall;
	private TextView tv_del;
	public boolean isMulChoice = false;

	private HomeImplement homeImp;
	private PopupWindow sharePopupWindow;
	private ImageView iv_close;
	private Button bt_comment;

	/**
	 * Entry whose note is being edited: set by Note() and sent again when the note is submitted.
	 */
	private String enoteId;
	private static final int MSG_eCodeNote = 0x0a;// 笔记
	private static final int MSG_geteCodeNote = 0x0b;// 提交结果
	private static final int MSG_eCodeResource2 = 0x0c;// 视频类资源
	private static final int MSG_eCodeResource3 = 0x0d;// 非视频类资源
	/**
	 * Title of the last clicked video entry, read when the resource reply reaches
	 * downloadVieoResult().
	 */
	private String catalog_name;
	private EditText et_beizhu;
	/**
	 * Code for the device-code reply handled by telCode(), distinct from 0, 1 and every other code
	 * above.
	 */
	private static final int TEL_CODE = 0XCD;
	/**
	 * Device code saved at login, compared with the server's code in telCode().
	 */
	private String tel_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ecode_list);
		initViewsAndData();
	}

	/** 初始化视图和数据 */
	void initViewsAndData() {
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// An empty userId means nobody is signed in. Note() checks for it, but the list and
		// device-code requests send it as is.
		userId = sp.getString("user_id", "");
		individualImpl = new IndividualImplement();
		ll_alldel = (LinearLayout) findViewById(R.id.ll_alldel);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_del = (TextView) findViewById(R.id.tv_del);
		checkall = (CheckBox) findViewById(R.id.checkall);
		checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change flips adapter.flage rather than setting it. Only a check that flips
				// it to true marks every item with isCheck "1". Unchecking hides the delete button
				// but leaves the isCheck values as they were.
				if (isChecked) {
					adapter.flage = !adapter.flage;
					tv_del.setVisibility(View.VISIBLE);
					if (adapter.flage) {
						for (int i = 0; i < items.size(); i++) {
							items.get(i).put("isCheck", "1");
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					adapter.flage = !adapter.flage;
					tv_del.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

			}
		});
		tv_del.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		hdList = (AutoListView) findViewById(R.id.listView);
		adapter = new MyECodeAdapter(MyECodeListActivity.this, items, mListener);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		hdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of the index in items, so every lookup uses
				// position - 1. Types 0 and 1 open the same web page, while 2 and 3 first fetch
				// the resource and carry on in the Handler.
				String type = items.get(position - 1).get("type");
				if (type.equals("0")) {
					Intent intent = new Intent(MyECodeListActivity.this,
							UrlWebActivity.class);
					intent.putExtra("title", items.get(position - 1).get(
							"title"));
					intent.putExtra("entity_id", items.get(position - 1).get(
							"entity_id"));
					intent.putExtra("is_note", items.get(position - 1).get(
							"is_note"));
					intent.putExtra("is_collect", items.get(position - 1).get(
							"is_collect"));
					startActivity(intent);
				} else if (type.equals("1")) {
					Intent intent = new Intent(MyECodeListActivity.this,
							UrlWebActivity.class);
					intent.putExtra("title", items.get(position - 1).get(
							"title"));
					intent.putExtra("entity_id", items.get(position - 1).get(
							"entity_id"));
					intent.putExtra("is_note", items.get(position - 1).get(
							"is_note"));
					intent.putExtra("is_collect", items.get(position - 1).get(
							"is_collect"));
					startActivity(intent);
				} else if (type.equals("2")) {// 视频件资源
					// Read later by downloadVieoResult() when the reply arrives; type 3 does not
					// set it.
					catalog_name = items.get(position - 1).get("title");
					homeImp = new HomeImplement();
					String url = HomeUrlPath.URL_eCodeResource;
					Map<String, String> search_datas = new HashMap<String, String>();
					search_datas.put("id", items.get(position - 1).get(
							"entity_id"));
					homeImp.search(MyECodeListActivity.this, handler, url,
							search_datas, MSG_eCodeResource2);
				} else if (type.equals("3")) {// 非视频件资源
					homeImp = new HomeImplement();
					String url = HomeUrlPath.URL_eCodeResource;
					Map<String, String> search_datas = new HashMap<String, String>();
					search_datas.put("id", items.get(position - 1).get(
							"entity_id"));
					homeImp.search(MyECodeListActivity.this, handler, url,
							search_datas, MSG_eCodeResource3);
				}
			}
		});
		// The list is not loaded here. The reply to this device-code request reaches telCode(),
		// which loads page one only if the codes agree.
		tel_code = sp.getString("tel_code", "");// 取手机码
		homeImp = new HomeImplement();
		String url = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> search_datas = new HashMap<String, String>();
		search_datas.put("user_id", userId);
		homeImp.search(MyECodeListActivity.this, handler, url, search_datas,
				TEL_CODE);

	}

	private void initData() {
		loadData(0);// 刷新

	}

	/** 0：刷新，1：加载更多 */
	private void loadData(int type) {
		try {
			// Blocks the calling thread for 700 ms before every fetch, refresh or load-more.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = type;
		// Refresh returns to page one and clears the select-all box and delete button. Load-more
		// advances the page first, so page 2 is requested after page 1.
		if (type == 0) {
			this.page = 1;
			checkall.setChecked(false);
			tv_del.setVisibility(View.GONE);
		} else if (1 == type)
			this.page++;

		getData(type);

	}

	/**
	 * Requests ten rows of the current page. The type doubles as the Handler message code, so the
	 * reply lands in case 0 (replace) or case 1 (append).
	 */
	public void getData(final int type) {
		String url = IndividualUrlPath.eCodeMyCollect;
		Map<String, String> search_datas = new HashMap<String, String>();
		search_datas.put("user_id", userId);
		search_datas.put("page", this.page + "");
		search_datas.put("rows", 10 + "");
		individualImpl.userInfo(MyECodeListActivity.this, handler, url,
				search_datas, type);
	}

	@Override
	public void onRefresh() {
		loadData(0);

	}

	@Override
	public void onLoad() {
		loadData(1);

	}

	/**
	 * Turns a JSON array into row maps, each starting with isCheck "0". A null input gives null
	 * and an empty array gives an empty list. A parse error stops at the failing entry and keeps
	 * the earlier rows: in a three-entry array whose second entry lacks "title", only the first
	 * row comes back.
	 */
	public List<Map<String, String>> addItem(String json) {
		if (json == null)
			return null;
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {

			JSONArray datas = new JSONArray(json);
			if (datas == null || datas.length() <= 0)
				return items;

			for (int i = 0; i < datas.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject data = (JSONObject) datas.get(i);
				String entity_id = data.getString("entity_id");
				map.put("entity_id", entity_id);
				String title = data.getString("title");
				map.put("title", title);
				String type = data.getString("type");
				map.put("type", type);
				String isAnn = data.getString("is_note");
				map.put("is_note", isAnn);
				String isColl = data.getString("is_collect");
				map.put("is_collect", isColl);
				map.put("isCheck", "0");
				items.add(map);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return items;

	}

	/** 设置监听器 */
	private MyECodeAdapter.MyClickListener mListener = new MyECodeAdapter.MyClickListener() {

		/** 注意此方法中参数传递的viewID非彼ID，该ID用于区分多个点击事件 */
		public void myOnClick(int position, View v) {
			switch (v.getId()) {

			case R.id.iv_del:// 删除
				// The tag holds the index into items directly, with no -1 offset as item clicks
				// use.
				final int position1 = (Integer) v.getTag(R.id.iv_del);
				Log.e("1111", "s删除" + items.get(position1).get("entity_id"));
				Del(items.get(position1).get("entity_id"));
				break;
			case R.id.iv_note:// 笔记
				final int position2 = (Integer) v.getTag(R.id.iv_note);
				String entity_id = items.get(position2).get("entity_id");
				Note(entity_id);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles replies to single uncollect, bulk uncollect and note submit. Status 1 reloads page
	 * one, and the server's msg is shown as a toast whenever the JSON parses.
	 */
	void updateUserInfoResult(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			Integer status = (Integer) jObject.get("status");
			String msg = (String) jObject.get("msg");
			if (status == 1) {
				initData();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation, then posts the entry id and user id. The reply comes back under
	 * MSG_geteCodeNote, so a success refreshes the list. Cancel sends nothing.
	 */
	public void Del(final String id) {
		new AlertDialog.Builder(MyECodeListActivity.this)
				.setTitle("确认要取消收藏吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击“确定”后的操作 执行删除操作
								String url = HomeUrlPath.URL_eCodeCollect;
								homeImp = new HomeImplement();
								Map<String, String> search_data = new HashMap<String, String>();
								search_data.put("id", id);
								search_data.put("user_id", userId);
								homeImp.search(MyECodeListActivity.this,
										handler, url, search_data,
										MSG_geteCodeNote);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Fetches the existing note for an entry and stores its id in enoteId, so the later submit
	 * targets the same entry. The reply opens the editor through ecodeNote(). With no signed-in
	 * user, only a toast is shown.
	 */
	public void Note(String id) {
		homeImp = new HomeImplement();
		if (!"".equals(userId)) {
			Logger.e(TAG, "===========id============" + id);
			this.enoteId = id;
			String url = HomeUrlPath.URL_eCodeNote;
			Map<String, String> search_data = new HashMap<String, String>();
			search_data.put("id", id);
			search_data.put("user_id", userId);
			homeImp.search(MyECodeListActivity.this, handler, url, search_data,
					MSG_eCodeNote);
		} else {
			Toast.makeText(this, "登录后才能编辑", Toast.LENGTH_SHORT).show();
		}
	}

	/** 初始化Handler */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result;
			List<Map<String, String>> itemList;
			switch (msg.what) {
			case 0:// 刷新
				// The list is cleared even when parsing returns null, so a null reply leaves it
				// empty. The select-all bar is shown only when at least one row exists.
				result = (String) msg.obj;
				itemList = addItem(result);
				hdList.onRefreshComplete();
				items.clear();
				if (itemList != null) {
					items.addAll(itemList);
					if (items.size() > 0) {
						ll_alldel.setVisibility(View.VISIBLE);
					} else {
						ll_alldel.setVisibility(View.GONE);
					}
					hdList.setResultSize(itemList.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case 1:// 加载更多
				// Appends the new page. Passing its size lets the list decide whether more pages
				// may follow.
				result = (String) msg.obj;
				itemList = addItem(result);
				hdList.onLoadComplete();
				if (itemList != null) {
					items.addAll(itemList);
					hdList.setResultSize(itemList.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case LOADING:// 加载进度框
				dialog = DialogUtil.queryProgrees(MyECodeListActivity.this);
				break;
			case ERROR:// 错误
				// Dismisses the progress dialog if it is showing and tells the list that no
				// further results are available.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
			case SUCC:// 成功，取消进度框
				dialog.dismiss();
				break;
			case MSG_eCodeNote:
				ecodeNote((String) msg.obj);
				break;
			case MSG_geteCodeNote:
				updateUserInfoResult((String) msg.obj);
				break;
			case MSG_eCodeResource2:
				downloadVieoResult((String) msg.obj);
				break;
			case MSG_eCodeResource3:
				downloadResult((String) msg.obj);
				break;
			case STUDYCODE:
				updateUserInfoResult((String) msg.obj);
				break;
			case TEL_CODE:
				// A null reply skips telCode(), so the list is not loaded.
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}

			}
		}

	};

	/**
	 * Builds a full-screen note editor, multi-line and aligned to the top, whose close and submit
	 * buttons route to onClick.
	 */
	private void notePopupWindow(String content) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.ecodenote_popo, null);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);
		et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT);
		et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		et_beizhu.setGravity(Gravity.TOP);
		et_beizhu.setSingleLine(false);
		et_beizhu.setHorizontallyScrolling(false);

		bt_comment = (Button) view.findViewById(R.id.bt_comment);
		iv_close.setOnClickListener(this);
		bt_comment.setOnClickListener(this);
		// Prefills the editor with the existing note text; an empty string leaves it blank.
		if (!"".equals(content)) {
			et_beizhu.setText(content);
		}
		sharePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setFocusable(true);
		// A background drawable is set together with outside-touchable and focusable, so the
		// window can take outside touches and key input.
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (!sharePopupWindow.isShowing()) {
			sharePopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.iv_close:// 关闭笔记窗口
			onSharePressBack();
			break;
		case R.id.bt_comment:// 提交笔记
			// Posts the edited text for enoteId with the HomeImplement created in Note(), then
			// closes the editor without waiting. The reply refreshes the list through
			// updateUserInfoResult().
			String result = et_beizhu.getText().toString();
			Log.e("toa", "---" + result);
			String url = HomeUrlPath.URL_eCodeNote;
			Map<String, String> search_data = new HashMap<String, String>();
			search_data.put("id", enoteId);
			search_data.put("user_id", userId);
			search_data.put("content", result);
			homeImp.search(MyECodeListActivity.this, handler, url, search_data,
					MSG_geteCodeNote);
			onSharePressBack();
			break;
		case R.id.tv_del:// 删除选中
			// Builds a comma-separated id list from rows marked isCheck "1". For example, checked
			// ids 7 and 9 give "7,9," and then "7,9" after the trailing comma is cut. Nothing
			// happens unless multi-select is on, and an empty selection only shows a toast. The
			// loop runs over items' indices but reads MyECodeAdapter.listExplosive.
			List<String> itemSize = new ArrayList<String>();
			String str = "";
			if (adapter.flage) {
				for (int i = 0; i < items.size(); i++) {
					if (MyECodeAdapter.listExplosive.get(i).get("isCheck")
							.equals("1")) {
						itemSize.add(MyECodeAdapter.listExplosive.get(i).get(
								"entity_id"));
						str += MyECodeAdapter.listExplosive.get(i).get(
								"entity_id");
						str += ",";
					}
				}
				// 去掉末尾的逗号
				if (str.length() > 0) {
					str = str.substring(0, str.length() - 1);
				}
				Log.e("TAG", str.toString());
				final String selectedIds = str;
				if (selectedIds.equals("")) {
					Toast.makeText(this, "请选择要删除内容", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(this)
							.setTitle("确定取消收藏选中的资源吗？")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// 点击“确定”后的操作
											homeImp = new HomeImplement();
											Map<String, String> search_data = new HashMap<String, String>();
											search_data.put("user_id", userId);
											search_data.put("ids", selectedIds);
											String url = HomeUrlPath.URL_eCodeMyCollectDeleteAll;
											homeImp.search(MyECodeListActivity.this,
													handler, url, search_data,
													MSG_geteCodeNote);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
			break;

		}
	}

	/** 笔记 **/
	void ecodeNote(String result) {
		try {
			JSONObject jebObject = new JSONObject(result);
			Integer status = (Integer) jebObject.get("status");
			String msg = (String) jebObject.get("msg");
			if (status == 1) {
				notePopupWindow(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 非视频类下载 */
	void downloadResult(String result) {
		// url is read before status is checked, so a reply without url falls into the catch and
		// nothing opens. Status 1 hands the url to any app that can view it.
		try {
			JSONObject jObject = new JSONObject(result);
			Integer status = (Integer) jObject.get("status");
			String url = (String) jObject.get("url");
			if (status == 1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 视频类下载 */
	void downloadVieoResult(String result) {
		// Status 1 opens the player with the returned video_id and the title saved at click time.
		// Any other status toasts the server's error text.
		try {
			JSONObject jObject = new JSONObject(result);
			Integer status = (Integer) jObject.get("status");
			if (status == 1) {
				String video_id = (String) jObject.get("video_id");
				Intent intent = new Intent(MyECodeListActivity.this,
						ECodeMediaPlayPage.class);
				intent.putExtra("video_id", video_id);
				intent.putExtra("catalog_name", catalog_name);
				startActivity(intent);
			} else {
				Toast.makeText(this, (String) jObject.get("error"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when it dismissed a showing popup.
	 */
	public boolean onSharePressBack() {
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	// 在其它终端登录后退出登录
	private void telCode(String jsonData) {
		// The local tel_code shadows the field. A server code equal to the stored one, or empty,
		// loads page one. Otherwise it broadcasts "com.telcodeFragment", warns that the account is
		// signed in elsewhere, and never loads the list.
		try {
			Logger.e(TAG, "===========object============" + jsonData);
			JSONObject json = new JSONObject(jsonData);
			String tel_code = (String) json.get("code");
			if (tel_code.equals(this.tel_code) || tel_code.equals("")) {
				initData();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MyECodeListActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
