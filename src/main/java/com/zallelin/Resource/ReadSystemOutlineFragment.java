/*
 * Shows a course outline as a flat list in which chapter rows expand in place to show their video
 * rows, and tapping a video row opens the player. onCreateView parses the catalog JSON from the
 * fragment arguments, builds the list view and fills the shared list with chapter rows via
 * addItem. Each tap on a chapter clears that same list and refills it from addItem. addItem
 * rebuilds every chapter row and either inserts the tapped chapter's videos after it or leaves
 * them out, using hasSub and lastParentEntityId as toggle state kept across taps.
 */
package com.zallelin.Resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.R;
import com.zallelin.VideoMedia.ReadVideoMediaPlayPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadSystemOutlineFragment extends Fragment{
    private static final String TAG = "ReadSystemOutlineFragment";
    private View view;
    /**
     * Backing rows for the adapter; it is only changed in place (clear then addAll) because the
     * adapter keeps this same list object. Each row carries a type of "0" for a chapter or "1" for
     * a video.
     */
    private List<Map<String, String>> list=new ArrayList<Map<String,String>>();

    private ListView lv_outline;
    private Map<String, String> map;
    private ReadSystemOutlineAdapter adapter;
    private String entityId;

    public static final int OUTLINE_CHOOSE_ITEM = 4104;

    private String video_id;
    private String level_resource;
    private String courseType;
    private JSONArray cd_dCatalog;
    private String lastParentEntityId="";
    /**
     * Toggle state kept across taps: hasSub tells whether the last rebuild showed a chapter's
     * videos, and lastParentEntityId names the chapter tapped last.
     */
    private boolean hasSub=false;
    private void initViews(View view) {
        lv_outline = (ListView) view.findViewById(R.id.lv_outline);
        adapter = new ReadSystemOutlineAdapter(getActivity(), list);
        lv_outline.setAdapter(adapter);

        lv_outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                map = list.get(position);

                // Chapter rows hold only catalog_name and type, so video_id and level_resource are
                // null for them; these values are only passed on for video rows.
                entityId = map.get("catalog_name");
                video_id = map.get("video_id");
                level_resource = map.get("level_resource");
                if ("1".equals(map.get("type"))) {
                    Intent new_intent = new Intent(getActivity(), ReadVideoMediaPlayPage.class);
                    new_intent.putExtra("video_id",video_id);
                    new_intent.putExtra("level_resource",level_resource);
                    new_intent.putExtra("catalog_name",entityId);
                    getActivity().startActivity(new_intent);
                } else {
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    lv_outline.setItemChecked(position, true);
                    list.addAll(addItem(entityId));
                    adapter.notifyDataSetChanged();
                    //刷新列表
                }
            }
        });
    }

    /** 点击时加载其子节点数据 */
    private void loadSubItem(JSONArray jsonArray, List<Map<String, String>> list) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsobj = (JSONObject) jsonArray.get(i);
            map = new HashMap<String, String>();
            map.put("video_id", jsobj.getString("video_id"));
            map.put("level_resource", jsobj.getString("level_resource"));
            map.put("catalog_name", jsobj.getString("catalog_name"));
            map.put("type", "1");
            list.add(map);
        }
    }

    public List<Map<String, String>> addItem(String entityId){
        List<Map<String, String>> list = new ArrayList<Map<String,String>>();
        for (int i = 0; i < cd_dCatalog.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject jsobj = null;
            try {
                jsobj = (JSONObject) cd_dCatalog.get(i);
                String catalog_name1 = jsobj.getString("catalog_name");

                map.put("catalog_name", jsobj.getString("catalog_name"));
                map.put("type", "0");
                list.add(map);
                // Example: tapping A shows A's videos (hasSub true), and tapping A again hides
                // them (false). Tapping B while A is open shows B's videos, and A stays closed
                // because every chapter row is rebuilt collapsed.
                if (catalog_name1.equals(entityId)) {
                    JSONArray jsonArray = jsobj.getJSONArray("video");
                    // A chapter with no videos leaves hasSub unchanged but still becomes
                    // lastParentEntityId.
                    if (jsonArray.length() > 0) {
                        if (hasSub == false) {
                            loadSubItem(jsonArray, list);
                            hasSub = true;
                        } else {
                            // 再次点击同一章节时收起，否则展开
                            if (lastParentEntityId.equals(entityId)) {
                                hasSub = false;
                            } else {
                                loadSubItem(jsonArray, list);
                                hasSub = true;
                            }
                        }
                    }
                    lastParentEntityId = entityId;
                }

            } catch (JSONException e) {
                // A malformed entry skips the rest of that chapter's handling; any video rows
                // already added stay in the list.
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        courseType = (String) bundle.get("course_type");
        try {
            cd_dCatalog = new JSONArray((String) bundle.get("cd_dCatalog"));
            if(cd_dCatalog!=null && cd_dCatalog.length()>0){
                view = inflater.inflate(R.layout.course_system_outline_fragment, container, false);

                initViews(view);
                // An empty id matches only a chapter whose name is empty, so the first list
                // normally shows chapters only.
                List<Map<String, String>> maps = addItem("");
                if (list != null && list.size() > 0) {
                    list.clear();
                }
                list.addAll(maps);
            }else{
                view = inflater.inflate(R.layout.course_catalog_none, container, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return view;
    }
}
