/*
 * Shows a book catalog as a list whose parents expand in place. onCreateView parses the
 * "cd_dCatalog" argument and fills list with the parent rows, or inflates an empty-state layout
 * when the array is empty. Each time the fragment becomes visible with a list view present,
 * changeUi attaches a new adapter over list. Tapping a parent rebuilds list through addItem, using
 * hasSub and lastParentEntityId to expand or collapse that parent's children. Tapping a child
 * opens MyeCodeBookListsActivity2 with its entity_id.
 */
package com.zallelin.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.R;
import com.zallelin.Resource.BaseYFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECodeBooksSystemOutlineFragment extends BaseYFragment{
	
	private static final String TAG = "ECodeBooksSystemOutlineFragment";
	private SharedPreferences sp;
	private View view;
	private ListView lv_outline;
	public static final int OUTLINE_CHOOSE_ITEM = 0x1008;
	
	private ECodeBooksSystemOutlineAdapter adapter;
	private Map<String, String> map;
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**
	 * Together with hasSub, records the last parent passed to addItem and whether its children are
	 * currently shown.
	 */
	private String lastParentEntityId = "";
	private boolean hasSub = false;
	private String entityId;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		try {
			// A JSONException here leaves view unset, so onCreateView returns null.
			cd_dCatalog = new JSONArray((String)bundle.get("cd_dCatalog"));
			if(cd_dCatalog != null && cd_dCatalog.length()>0){
				view = inflater.inflate(R.layout.course_system_outline_fragment, container, false);
				initViews(view);
				
				// Only a parent whose entity_id equals the argument is expanded, so this call
				// normally gives just the parent rows.
				List<Map<String, String>> addItem = addItem("");
				if(list != null && list.size() > 0){
					list.clear();
				}
				list.addAll(addItem);
			}else{
				view = inflater.inflate(R.layout.course_catalog_none, container, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	private JSONArray cd_dCatalog;
	
	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		
		// 目录为空时没有列表
		if(isVisible && lv_outline != null){//对用户可见
			// Each call builds a new adapter and listener over the same list object, so rows
			// changed earlier by taps are kept.
			changeUi();	
		
		}
		
	}



	@Override
	protected void onFragmentFirstVisible() {
		
	}
	
	private void initViews(View view) {
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		
		lv_outline = (ListView) view.findViewById(R.id.lv_outline);
    }
	
	private void changeUi(){
		
		adapter = new ECodeBooksSystemOutlineAdapter(getActivity(), list);
		lv_outline.setAdapter(adapter);
		
		lv_outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				map = list.get(position);
				entityId = map.get("entity_id");
				
				String type = map.get("type");
				if("1".equals(type)){
					Intent intent = new Intent(getActivity(), MyeCodeBookListsActivity2.class);
					intent.putExtra("entity_id",entityId);
					getActivity().startActivity(intent);
				}else{
					if(list != null && list.size()>0){
						// The list is cleared and refilled in place because the adapter holds this
						// same reference; assigning a new list would leave the adapter showing the
						// old rows.
						list.clear();
					}
					lv_outline.setItemChecked(position, true);
					list.addAll(addItem(entityId));
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
	
	
	/**
	 * Rebuilds every parent row and inserts the children of the matching parent right after it.
	 * Trace: tap A while nothing is open gives A, A's children, then the others, with hasSub true.
	 * Tapping A again sets hasSub false, so no children follow. Tapping B while A is open shows
	 * B's children. A JSONException skips the current entry's remaining steps: a missing name
	 * drops the row, and a missing "child" keeps the parent but does not update
	 * lastParentEntityId.
	 */
	public List<Map<String,String>> addItem(String parentEntityId){
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		for (int i = 0; i < cd_dCatalog.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject parant;
			try {
				parant = (JSONObject) cd_dCatalog.get(i);
				String pEntityId = parant.getString("entity_id");
				map.put("entity_id", parant.getString("entity_id"));
				map.put("catalog_name", parant.getString("catalog_name"));
				map.put("type", "0");
				result.add(map);
							
				if(pEntityId.equals(parentEntityId)){
					JSONArray subs;
					subs = parant.getJSONArray("child");
					if(subs.length()>0){
						// 再次点击同一父项时收起子项
						if(!hasSub){
							loadSubItem(subs, result);
							hasSub = true;
						}else{
							if(lastParentEntityId.equals(parentEntityId)){
								hasSub = false;
							}else{
								loadSubItem(subs, result);
								hasSub = true;
							}
						}
						
					}
					// This is set even when the parent has no children, and hasSub is left
					// unchanged in that case.
					lastParentEntityId = parentEntityId;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
		
	}

	/**
	 * Appends one type "1" row per child. It reuses the fragment's map field, which therefore ends
	 * up holding the last child added.
	 */
	private void loadSubItem(JSONArray subs, List<Map<String, String>> result)
			throws JSONException {

		for (int j = 0; j < subs.length(); j++) {
			JSONObject sub = (JSONObject) subs.get(j);
			map = new HashMap<String, String>();
			map.put("entity_id", sub.getString("entity_id"));
			map.put("catalog_name", sub.getString("catalog_name"));
			map.put("type", "1");
			result.add(map);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
