/*
 * Shows a course outline as one flat list of catalog rows, where the clicked catalog row is
 * expanded with its video rows or collapsed again. onCreateView parses the outline JSON from the
 * fragment arguments and wires the list view through initViews. It then fills the shared list with
 * the catalog rows from addItem. Clicking a catalog row rebuilds the whole list through addItem,
 * which decides whether to expand or collapse using hasSub and lastParentEntityId. Clicking a
 * video row opens the player page.
 */
package com.zallelin.Course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSystemOutlineFragment extends Fragment {
	public static final int OUTLINE_CHOOSE_ITEM = 0x1008;             //标识点击课程大纲列表项事件
	private static final String TAG = "CourseSystemOutlineFragment";  //打印标识
	private View view;
	private String entityId;                                          //条目实体ID
	/**
	 * Row last read by the click handler or built by loadSubItem; both assign this same field.
	 */
	private Map<String, String> map;                                  //Map，存放大纲标题与对应的实体ID
	/**
	 * Rows shown by the adapter; this field is never reassigned, only refilled in place with clear
	 * and addAll, after the adapter was built from this same object.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();    //List，存放所有条目项
	private ListView lv_outline;                                      //课程大纲列表控件
	private CourseSystemOutlineAdapter adapter;                  	  //自定义适配器
	//课程大纲信息
	private String courseType;                                        //课程类型
	private JSONArray cd_dCatalog;                                    //课程大纲
	/**
	 * Catalog last matched in addItem; it is compared with the next clicked ID to tell a repeat
	 * click, which collapses, from a different catalog, which expands.
	 */
	private String lastParentEntityId = "";                           //上一次获取子节点时的父节点ID
	/**
	 * True while the last rebuild showed a catalog's videos.
	 */
	private boolean hasSub = false;                                   //该条目是否显示子条目

	//初始化课程大纲视图
	private void initViews(View view) {
		lv_outline = (ListView) view.findViewById(R.id.lv_outline);  //得到课程大纲列表控件
		//设置适配器并将课程大纲数据传入适配器
		adapter = new CourseSystemOutlineAdapter(getActivity(), list);
		lv_outline.setAdapter(adapter);                              //设置课程大纲适配器
		//设置课程大纲列表项单击监听器
		lv_outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				map = list.get(position);                            //获取应条目数据
				entityId = map.get("entity_id");                     //根据条目map获取实体ID
				if("1".equals(map.get("type"))) {                    //判断是否为条目
					//启动视频播放
					Intent i = new Intent(getActivity(), VideoMediaPlayPage.class);
					i.putExtra("entity_id", entityId);
					i.putExtra("course_type", courseType);
					// Index in the flat list, catalog rows included; for example, with the first
					// catalog expanded to two videos, the second video is position 2.
					i.putExtra("position", position);                //将点击的第几个条目传入下一页面
					getActivity().startActivity(i);                  //启动下一页面
				} else {
					//判断课程大纲是否有条目
					if(list != null && list.size() > 0){
						// addItem returns every catalog row again, so without clearing here the
						// rows would repeat.
						list.clear();
					}
					lv_outline.setItemChecked(position, true);
					List<Map<String, String>> list_temp = addItem(entityId);
					list.addAll(list_temp);
					adapter.notifyDataSetChanged();                  //刷新适配器显示
				}
			}
		});
	}

	//添加条目项
	public List<Map<String, String>> addItem(String entityId) {
		//定义存放所有条目项的list集合
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		//遍历课程大纲中的目录，点击的目录下加载其子条目
		for(int i = 0; i < cd_dCatalog.length(); i ++){         		   //循环取出目录
			// A fresh map for each row, since every row is a separate entry in the list.
			Map<String, String> map = new HashMap<String, String>();       //存储目录
			try {
				JSONObject jo = (JSONObject) cd_dCatalog.get(i);           //取出该目录JSON
				String father_entity_id = jo.getString("entity_id");
				map.put("entity_id", jo.getString("entity_id"));
				map.put("catalog_name", jo.getString("catalog_name"));
				map.put("type", "0");                                      //type=0为目录
				list.add(map);
				//判断加载子条目
				if(father_entity_id.equals(entityId)) {                    //匹配父类条目进行子条目加载
					// getJSONArray throws if "video" is missing; the catch then skips the
					// children, but the catalog row was already added.
					JSONArray sub_ct = jo.getJSONArray("video");           //取出子条目
					if(sub_ct.length() > 0) {                              //有子条目时才处理
						if(!hasSub) {                                      //如果该节点还没有添加子条目
							loadSubItem(sub_ct, list);                     //加载子条目
							hasSub = true;
						} else {                                          //已有父类条目的子条目被加载
							if(lastParentEntityId.equals(entityId)) { //再次点击同一父类，收起其子条目
								hasSub = false;
							} else {	                               //点击的是其它父类，加载该父类的子条目
								loadSubItem(sub_ct, list);            //加入该父类下的子条目
								hasSub = true;			
							}
						}
					}
					// Set for every matching catalog, even one without videos, so after clicking
					// an empty catalog a click on the previously open one expands it again.
					lastParentEntityId = entityId;                     //保存最终点击父类ID
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	//加载子条目
	private void loadSubItem(JSONArray sub_ct, List<Map<String, String>> list) throws JSONException {
		for(int j = 0; j < sub_ct.length(); j ++) {                    //循环取出子条目
			JSONObject jo_sub = (JSONObject) sub_ct.get(j);            //将子条目JSON取出
			// Reuses the map field, so afterwards it refers to the last video row.
			map = new HashMap<String, String>();                       //存储子条目
			map.put("entity_id", jo_sub.getString("entity_id"));
			map.put("title", jo_sub.getString("title"));
			map.put("type", "1");                                      //type=1为条目
			// optInt yields 0 when the key is absent or not numeric, so these strings become "0".
			map.put("study_progress", jo_sub.optInt("study_progress") + "");
			map.put("level_resource", jo_sub.optInt("level_resource") + "");
			list.add(map);                                             //将子条目加入list集合
		}
	}

	//创建碎片
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Arguments must have been set, since bundle is used without a check.
		courseType = (String) bundle.get("course_type");
		try {
			cd_dCatalog = new JSONArray((String) bundle.get("cd_dCatalog"));
			// An empty outline array selects the empty-outline layout.
			if(cd_dCatalog == null || cd_dCatalog.length() <= 0){    //该课程没有大纲
				view = inflater.inflate(R.layout.course_catalog_none, container, false);
			} else {
				view = inflater.inflate(R.layout.course_system_outline_fragment, container, false);
				initViews(view);
				// With an empty ID no catalog normally matches, so only collapsed catalog rows are
				// built.
				List<Map<String, String>> list_temp = addItem("");
				if(list != null && list.size() > 0){	                 //判断课程大纲是否有数据
					list.clear();
				}
				list.addAll(list_temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
