/*
 * Shows the outline tab of the e-code video page, where the catalog arrives as a single JSON
 * object. onCreateView parses the "cd_dCatalog" argument. addItem flattens it into one header row
 * of type "0", followed by one row of type "1" for each entry of its "catalogs" array, and these
 * rows fill the list held by ECodeOutlineAdapter. Clicking an entry row releases the player set
 * through setmVideoView, finishes the current activity and starts ECodeMediaPlayPage for that
 * video without animation. A missing, empty or unparsable catalog shows course_catalog_none.
 */
package com.zallelin.VideoMedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放使用，用于显示大纲列表（大纲数据为单个JSONObject）
 */
public class ECodeOutlineFragment extends Fragment {

    private static final String TAG = "CourseDetailsFragment";
    //用于点击事件的标示
    public static final int OUTLINE_CHOOSE_ITEM = 0x1008;
    private ListView lv_outline;
    /**
     * The adapter holds this same object, so updates go through clear and addAll.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    //需要传递的参数
    private String entityId;
    private Map<String, String> map;
    private View view;
    private VideoPlayVideoView mVideoView;
    private JSONObject cd_dCatalog;
    private ECodeOutlineAdapter adapter;
    /**
     * Row index of the checked entry, counting the header as row 0. It is replaced by the
     * "position" argument when a catalog is present.
     */
    private int mPosition = 1;

    private void initViews(View view) {
        lv_outline = (ListView) view.findViewById(R.id.lv_outline);
        adapter = new ECodeOutlineAdapter(getActivity(), list);
        lv_outline.setAdapter(adapter);
        lv_outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                map = list.get(position);
                // Entry rows store their video id under "video_id". The header row has no such
                // key.
                entityId = map.get("video_id");
                String catalogName = map.get("catalog_name");
                String type = map.get("type");

                mPosition = position;
                lv_outline.setItemChecked(mPosition, true);

                if ("1".equals(type)) {
                    Intent intent = new Intent(getActivity(),
                            ECodeMediaPlayPage.class);
                    intent.putExtra("video_id", entityId);
                    // For entry rows, catalog_name holds the entry's title, so the next page
                    // receives the video's title under that key.
                    intent.putExtra("catalog_name", catalogName);
                    intent.putExtra("type", "courseOutlineFragment");
                    intent.putExtra("position", position);
                    getActivity().overridePendingTransition(0, 0);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    if (mVideoView != null) {
                        mVideoView.release(true);

                    }
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    public List<Map<String, String>> addItem() {
        List<Map<String, String>> list1 = new ArrayList<>();
        JSONObject object = null;
        HashMap<String, String> map1 = null;
        // Runs exactly once because there is a single catalog object. For example, a catalog with
        // two entries gives three rows: the header and the two entries.
        for (int i = 0; i < 1; i++) {
            map1 = new HashMap<>();
            try {
                map1.put("catalog_name",
                        cd_dCatalog.getString("catalog_name"));
                map1.put("type", "0");//表示是大纲
                list1.add(map1);
                // A missing "catalogs" array throws here, after the header row has been added, so
                // the list then holds only the header.
                JSONArray array = cd_dCatalog.getJSONArray("catalogs");
                if (array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        object = (JSONObject) array.get(j);
                        HashMap<String, String> map2 = new HashMap<>();
                        // The entry's entity_id is stored as "video_id", the key the click handler
                        // reads.
                        map2.put("video_id", object.getString("entity_id"));//视频id
                        map2.put("catalog_name", object.getString("title"));//目录
                        map2.put("type", "1");//表示是子目录
                        list1.add(map2);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list1;
    }

    public VideoPlayVideoView getmVideoView() {
        return mVideoView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        try {
            String catalog = (String) bundle.get("cd_dCatalog");
            if (catalog != null) {
                cd_dCatalog = new JSONObject(catalog);
                // JSONObject.length counts keys, so only an object with no keys at all counts as
                // empty.
                if (cd_dCatalog != null && cd_dCatalog.length() > 0) {
                    mPosition = (Integer) bundle.get("position");
                    view = inflater.inflate(R.layout.video_outline_fragment,
                            container, false);
                    initViews(view);

                    List<Map<String, String>> list1 = addItem();
                    if (list != null && list.size() > 0)
                        list.clear();
                    list.addAll(list1);
                    // For example, a position of 1 scrolls to the header at row 0 and checks the
                    // first entry.
                    lv_outline.setSelection(mPosition - 1);
                    lv_outline.setItemChecked(mPosition, true);
                } else {
                    view = inflater.inflate(R.layout.course_catalog_none,
                            container, false);
                }
            } else {
                view = inflater.inflate(R.layout.course_catalog_none,
                        container, false);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            // On a parse error this falls back to the empty layout, so malformed JSON text still
            // yields the empty-state view.
            view = inflater.inflate(R.layout.course_catalog_none,
                    container, false);
        }

        return view;
    }

    /**
     * The host sets the active player here so a click can release it. If none is set, entry clicks
     * still relaunch the page.
     */
    public void setmVideoView(VideoPlayVideoView mVideoView) {
        this.mVideoView = mVideoView;
    }
}
