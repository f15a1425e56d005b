/*
 * Shows a two-pane book browser: the left list holds book categories and the right list holds the
 * books of the selected category, and tapping a book opens ReadSystemActivity with its book_id.
 * onCreateView inflates the layout, and initViews wires both lists, creates the handler and starts
 * the category download through ReadImplement. The reply arrives as a message that readbooklist
 * turns into both lists. The static arg holds the selected category index and is shared by both
 * click listeners and readbooklist.
 */
package com.zallelin.Resource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.Home.SearchActivity;
import com.zallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ThirdFragment";
	private static final int INDEX_SYSTEM_LIST = 100;
	private TextView tv_title;
	private ImageView iv_queryFunction;
	private String homeUrls;
	private ReadImplement homeImp;
	private Handler handler;
	private ListView mu1;
	private ListView mu2;
	private ArrayList<Map<String, String>> listreadBook ;
	private ArrayList<ArrayList<Map<String, String>>> listreadBook2 ;
	private ArrayList<Map<String, String>> listreadBook1 ;
	private JSONObject object;
	/**
	 * Static, so the selection survives fragment recreation and is shared by every instance;
	 * readers compare it with the list size first.
	 */
	public static int arg = 0;
	private ReadList1Adapter readList1Adapter;
	private ReadList2Adapter readList2Adapter;
	private void initViews(View view) {
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		iv_queryFunction = (ImageView) view
				.findViewById(R.id.iv_queryFunction);
		iv_queryFunction.setOnClickListener(this);

		mu1 = (ListView) view.findViewById(R.id.mu1);
		mu2 = (ListView) view.findViewById(R.id.mu2);
		homeImp = new ReadImplement();
		
		// Recreated on each view creation, because readbooklist only appends. Index i of
		// listreadBook must line up with index i of listreadBook2.
		listreadBook = new ArrayList<Map<String,String>>();
		listreadBook2 = new ArrayList<ArrayList<Map<String,String>>>();
	
		mu1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				arg = position;
				readList1Adapter.notifyDataSetChanged();
				tv_title.setText(listreadBook.get(arg).get("name"));
				// Builds a new adapter for the chosen category's books rather than updating the
				// old one.
				readList2Adapter = new ReadList2Adapter(
						getActivity(), listreadBook2.get(arg));
				mu2.setAdapter(readList2Adapter);

			}
		});
		mu2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(getActivity(),ReadSystemActivity.class);
				// The position indexes into the books of category arg, which the mu1 listener last
				// set.
				intent.putExtra("book_id", listreadBook2.get(arg).get(position).get("book_id"));
				startActivity(intent);
			}
		});
		
		// initHandler must run before DownloadData, which hands the handler to the request.
		initHandler();
		DownloadData();

	}

	private void DownloadData() {
		// 获取图书分类数据
		homeImp.getReadBookIndex(getActivity(),handler,ReadUrlPath.Url_Read_BookIndex, INDEX_SYSTEM_LIST);
		
	}

	private void initHandler() {

		// Created without a Looper argument, so it binds to the thread running onCreateView,
		// normally the main thread, which lets readbooklist touch the views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INDEX_SYSTEM_LIST:
					// A null reply leaves both lists empty and sets no adapters.
					if (msg.obj != null) {
						object = (JSONObject) msg.obj;
						readbooklist(object);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void readbooklist( JSONObject object) {
		try {
			if (object!=null) {
				JSONArray jsonArray=object.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject	js_obj=(JSONObject) jsonArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", js_obj.getString("name"));
					map.put("list", js_obj.getString("list"));
					
					listreadBook.add(map);
					// The category's list value is read as JSON text and parsed again into book
					// maps holding id, name, cover, publisher and publish time.
					JSONArray jsonArray1=new JSONArray(js_obj.getString("list"));
					listreadBook1 = new ArrayList<Map<String, String>>();

					for (int j = 0; j < jsonArray1.length(); j++) {
						JSONObject	js_obj1=(JSONObject) jsonArray1.get(j);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("book_id", js_obj1.getString("book_id"));
						map1.put("book_name", js_obj1.getString("book_name"));
						
						map1.put("book_cover", js_obj1.getString("book_cover"));
						map1.put("publishing", js_obj1.getString("publishing"));
						map1.put("publishtime", js_obj1.getString("publishtime"));
						
						listreadBook1.add(map1);
						
					}
					listreadBook2.add(listreadBook1);
					
				}
				if (arg < listreadBook.size()) {
					tv_title.setText(listreadBook.get(arg).get("name"));
				}
				// Adapters are attached only after the whole result parses; a JSONException stops
				// parsing and leaves them unset.
				readList1Adapter=new ReadList1Adapter(getActivity(), listreadBook);
				mu1.setAdapter(readList1Adapter);
				
				// arg 为静态字段，可能保留了上次的选中位置
				if (arg < listreadBook2.size()) {
					readList2Adapter=new ReadList2Adapter(getActivity(), listreadBook2.get(arg));
					mu2.setAdapter(readList2Adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.read_view_fragment, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_queryFunction:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;

		default:
			break;
		}
	}

}
