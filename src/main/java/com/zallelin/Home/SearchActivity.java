/*
 * Searches courses by keyword, shows the results in pages, and keeps a history of past keywords.
 * Pressing search or tapping a history entry calls loadData, which sets the page and passes the
 * keyword, the page and a page size of 10 to HomeImplement.search together with mHandler. The
 * handler parses the returned JSON through addItem, then either replaces the shown rows (code 0)
 * or appends to them (code 1). Pull-to-refresh and load-more on the AutoListView use the same
 * path. History keywords are stored through SearchKeywordDao and copied into keywordList for the
 * grid, which is visible whenever the result list is hidden.
 */
package com.zallelin.Home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.zallelin.DB.SearchKeywordDao;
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
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private static final String TAG = "SearchActivity";
	private static final int ERROR = 101;
	private static final int LOADING = 100;
	private static final int SUCC = 102;
	private ProgressDialog dialog;
	private ImageView iv_return;
	private ImageView iv_search_delete;
	private Button bn_clear;
	private Button bn_search;
	private EditText et_keyword;
	private LinearLayout ll_search_history;
	private GridView gv_gridView;
	private SearchKeywordAdapter searchKeywordAdapter;
	private SearchKeywordDao searchDao;
	ArrayList<SearchKeywordBean> keywordList = new ArrayList<SearchKeywordBean>();

	private AutoListView hdList;
	private SearchAdapter searchAdapter;
	private int page=1;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private HomeInterface homeImpl;
	/**
	 * Created on the main thread, so its messages run on the UI thread. Codes 0 and 1 are the same
	 * values loadData receives as type, and both read obj as a JSON string.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(SearchActivity.this);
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
			case 0:
				List<Map<String, String>> response = addItem((String)msg.obj);
				hdList.onRefreshComplete();
				// A fresh search discards all earlier rows before adding the new page, then
				// scrolls back to the top.
				items.clear();
				if (response != null) {
					items.addAll(response);
					hdList.setResultSize(response.size());
					searchAdapter.notifyDataSetChanged();
					hdList.setSelection(0);
				}else{
					hdList.setResultSize(0, false);
				}
				break;
			case 1:
				List<Map<String, String>> response1 = addItem((String)msg.obj);
				hdList.onLoadComplete();
				if (response1 != null) {
					// Load-more appends the next page after the rows already shown instead of
					// clearing them.
					items.addAll(response1);
					hdList.setResultSize(response1.size(), true);
					searchAdapter.notifyDataSetChanged();
				}else{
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
	
	private void initViews() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_search_delete = (ImageView) findViewById(R.id.iv_search_delete);
		bn_clear = (Button) findViewById(R.id.bn_clear);
		bn_search = (Button) findViewById(R.id.bn_search);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
		gv_gridView = (GridView) findViewById(R.id.gv_gridView);
		
		hdList = (AutoListView) findViewById(R.id.listView);
		
		et_keyword.addTextChangedListener(new MyTextWatcher());
		iv_return.setOnClickListener(this);
		bn_search.setOnClickListener(this);
		iv_search_delete.setOnClickListener(this);
		bn_clear.setOnClickListener(this);
		
		searchAdapter = new SearchAdapter(this, items);
		hdList.setAdapter(searchAdapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		hdList.setOnItemClickListener(new MyListViewOnItemClickListener());
		
		
		searchKeywordAdapter = new SearchKeywordAdapter(this, keywordList);
		gv_gridView.setAdapter(searchKeywordAdapter);
		gv_gridView.setOnItemClickListener(new MyGridViewOnItemClickListener());
		//实例化接口
		homeImpl = new HomeImplement();
		// 读取缓存数据
		getKeyowrd();
	}
	/**
	 * type 0 restarts at page 1 and type 1 moves to the next page; any other value keeps the
	 * current page. For example, a search followed by two load-mores requests pages 1, 2 and 3.
	 * The calling thread pauses for 700 ms before the request is sent.
	 */
	private void loadData(int type)
	{
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mHandler.obtainMessage().what = type;
		if(type == 0){
			page = 1;
		}else if(1 == type){
			page++;
		}
		searchRequest(type);
	}
	
	/**
	 * 数据转换
	 * @param jsonData json数据
	 * @return return list<map,string>
	 */
	public List<Map<String, String>> addItem(String jsonData) {
		// Returns null only for null input. The response must be an object whose result field
		// holds an array; getString returns that array as text, which is then parsed again.
		// Parsing stops at the first entry with a missing field and returns the rows read so far,
		// so three entries whose third lacks cover give a list of two. A malformed body gives an
		// empty list.
		if (jsonData == null) return null;
		JSONObject jsonObject;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			jsonObject = new JSONObject(jsonData);
			
			JSONArray items = new JSONArray(jsonObject.getString("result"));
			if (items != null && items.length() > 0) {
			    for (int i = 0; i < items.length(); i++) {
			        Map<String, String> map1 = new HashMap<String, String>();
			        JSONObject item = (JSONObject) items.get(i);
			        map1.put("entity_id", item.getString("entity_id"));
			        map1.put("title",item.getString("title"));
			        map1.put("cover",item.getString("cover"));
			        map1.put("course_name", item.getString("course_name"));
			        map1.put("class_hour", item.getString("class_hour"));
			        // course_type is read as an int and stored as text, so every value in the map
			        // is a String.
			        map1.put("course_type",item.getInt("course_type")+"");
			        list.add(map1);
			    }
			} 
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		
		
		return list;
	}
	/**
	 * 获取缓存的搜索关键词
	 */
	void getKeyowrd(){
		if (searchDao == null) {
			searchDao = new SearchKeywordDao(this);
        }
        // Reloads the whole history from the database into keywordList, closes the DAO, and then
        // refreshes the grid.
        ArrayList<SearchKeywordBean> list = searchDao.querySearch();
        searchDao.close();
        keywordList.clear();
        keywordList.addAll(list);
        searchKeywordAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_return:
			finish();
			break;
			
		// 清空文本框
		case R.id.iv_search_delete:
			// Returns to the history view: hides and empties the results, shows the history grid
			// and clears the text. Clearing the text also makes the watcher hide this icon.
			iv_search_delete.setVisibility(View.GONE);
			hdList.setVisibility(View.GONE);
			items.clear();
			searchAdapter.notifyDataSetChanged();
			ll_search_history.setVisibility(View.VISIBLE);
			et_keyword.setText("");
			break;
			
		// 搜索
		case R.id.bn_search:
			// Only an empty field is rejected; a keyword made of spaces is still searched and
			// stored.
			if("".equals(et_keyword.getText().toString())){
				Toast.makeText(SearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			initData();
			//向数据库中存入搜索关键字
			searchDao = new SearchKeywordDao(this);
			SearchKeywordBean bean = new SearchKeywordBean();
			bean.setKeyword(et_keyword.getText().toString());
			// The keyword is stored only if the history has no equal entry, so repeated searches
			// do not add duplicates. After an insert, getKeyowrd reloads the grid and closes the
			// DAO; otherwise the DAO is closed here.
			ArrayList<SearchKeywordBean> keywords = searchDao.querySearchByCondition(bean);
			if(keywords.size() == 0){
				searchDao.insert(bean);
				getKeyowrd();
			}else{
				searchDao.close();
			}
			break;
			
		// 删除搜索历史
		case R.id.bn_clear:
			// Deletes every stored keyword and empties the grid's list; the results on screen are
			// left as they are.
			searchDao = new SearchKeywordDao(this);
			searchDao.deleteAll();
			searchDao.close();
			keywordList.clear();
			searchKeywordAdapter.notifyDataSetChanged();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search_activity);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// searchDao stays null when no search, clear or history load has created it.
		if(searchDao != null){
			searchDao.close();
		}
		super.onDestroy();
	}
	/*************************************文本监听器*****************************/
	class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
			// The clear icon is shown only while the field holds text.
			if(s.length() == 0){
				iv_search_delete.setVisibility(View.GONE);
			}else{
				iv_search_delete.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	/**
	 * 列表
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reruns the current keyword from page 1.
		loadData(0);
	}

	@Override
	public void onLoad() {
		// Load-more asks for the page after the last one requested.
		loadData(1);
	}
	
	/******************************************请求网络进行搜索**************************/
	
	void searchRequest(int type){
		String keyword = et_keyword.getText().toString();
		Map<String, String> param = new HashMap<String, String>();
		param.put("keyword", keyword);
		param.put("page", page + "");
		// The keyword is read from the field at each request, so editing the text before a
		// load-more changes the keyword used for later pages. Each request asks for 10 rows.
		param.put("rows", "10");
		//调用接口
		homeImpl.search(this, mHandler, HomeUrlPath.URL_HOME_SEARCH_LIST, param, type);
		
		// The result list replaces the history grid as soon as the request is sent, before any
		// response arrives.
		hdList.setVisibility(View.VISIBLE);
		ll_search_history.setVisibility(View.GONE);
	}
	/********************************item 点击监听线******************************/
	/**
	 * GridView GridView 的item点击
	 * 监听器
	 * 
	 */
	class MyGridViewOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			SearchKeywordBean bean = (SearchKeywordBean) parent.getAdapter().getItem(position);
			// Tapping a history keyword copies it into the field and starts a fresh search. It is
			// not stored again, because it already came from the history.
			et_keyword.setText(bean.getKeyword());
			initData();
		}
	}
	/**
	 * ListView 的item点击
	 * 监听器
	 * 
	 */
	class MyListViewOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the player for the tapped course, passing the entity_id, title and course_type
			// strings from the row's map.
			ListAdapter adapter = hdList.getAdapter();
			Map<String, String> map = (Map<String, String>) adapter.getItem(position);
			String entityID = map.get("entity_id");
			String videoName = map.get("title");
			String courseType = map.get("course_type");
				Intent intent = new Intent();
				intent.putExtra("entity_id", entityID);
				intent.putExtra("title", videoName);
				intent.putExtra("course_type", courseType);
				intent.setClass(SearchActivity.this,VideoMediaPlayPage.class);
				startActivity(intent);
		}
	}
}
