/*
 * Shows the course outline tab of the video page as one flat list. onCreateView parses the
 * "cd_dCatalog" JSON array argument. addItem turns each chapter into a header row of type "0",
 * followed by one row of type "1" for each of its videos, and these rows go into the list the
 * adapter already holds. Clicking a video row releases the player set through setmVideoView,
 * finishes the current activity and starts a new VideoMediaPlayPage for that video without
 * transition animation. An absent or empty catalog shows the course_catalog_none layout instead.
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
 * 视频播放使用，用于显示大纲列表
 */

public class CourseOutlineFragment extends Fragment {

    private static final String TAG = "CourseDetailsFragment";
    //用于点击事件的标示
    public static final int OUTLINE_CHOOSE_ITEM = 0x1008;
    private ListView lv_outline;
    /**
     * VideoOutlineAdapter holds this same object, so it must be changed in place with clear and
     * addAll rather than replaced.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private VideoOutlineAdapter adapter;
    //需要传递的参数
    private String entityId;
    private Map<String, String> map;
    private View view;
    private VideoPlayVideoView mVideoView;
    private JSONArray cd_dCatalog;
    private String courseType;
    /**
     * Index of the checked row in the flattened list, counting header rows. It is overwritten from
     * the "position" argument when a catalog is present.
     */
    private int mPosition = 1;

    private void initViews(View view) {
        lv_outline = (ListView) view.findViewById(R.id.lv_outline);
        adapter = new VideoOutlineAdapter(getActivity(), list);
        lv_outline.setAdapter(adapter);
        lv_outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                map = list.get(position);
                entityId = map.get("entity_id");
                String type = map.get("type");
                mPosition = position;
                // Header rows are checked too, but only video rows go on to start playback.
                // setItemChecked has a visible effect only when the list's choice mode is not
                // none.
                lv_outline.setItemChecked(mPosition, true);
                if ("1".equals(type)) {
                    Intent intent = new Intent(getActivity(),
                            VideoMediaPlayPage.class);
                    intent.putExtra("entity_id", entityId);
                    intent.putExtra("type", "courseOutlineFragment");
                    // Sends the row index under the same "position" key that this fragment reads
                    // its own argument from.
                    intent.putExtra("position", position);
                    intent.putExtra("course_type", courseType);
                    getActivity().overridePendingTransition(0, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Releasing before finishing stops the old activity's playback before the new
                    // page starts.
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

    /**
     * Example: two chapters holding two videos and one video give five rows: header, video, video,
     * header, video. A JSONException ends work on that chapter and the loop moves on. A bad
     * chapter id or name drops the whole chapter. A bad video entry drops that video and the ones
     * after it.
     */
    public List<Map<String, String>> addItem() {
        List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
        JSONObject object = null;
        HashMap<String, String> map1 = null;
        for (int i = 0; i < cd_dCatalog.length(); i++) {
            map1 = new HashMap<String, String>();
            try {
                object = (JSONObject) cd_dCatalog.get(i);
                map1.put("entity_id", object.getString("entity_id"));
                map1.put("catalog_name", object.getString("catalog_name"));
                map1.put("type", "0");
                list1.add(map1);
                JSONArray array = object.getJSONArray("video");
                if (array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        object = (JSONObject) array.get(j);
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        map2.put("entity_id", object.getString("entity_id"));
                        map2.put("title", object.getString("title"));
                        map2.put("level_resource",
                                object.getInt("level_resource") + "");
                        map2.put("type", "1");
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
        courseType = (String) bundle.get("course_type");
        try {
            String catalog = (String) bundle.get("cd_dCatalog");
            if (catalog != null) {
                cd_dCatalog = new JSONArray(catalog);
                if (cd_dCatalog != null && cd_dCatalog.length() > 0) {
                    // The argument is cast to Integer and unboxed, so the caller must put an int
                    // under "position" whenever the catalog is non-empty.
                    mPosition = (Integer) bundle.get("position");
                    view = inflater.inflate(R.layout.video_outline_fragment,
                            container, false);
                    initViews(view);
                    List<Map<String, String>> list1 = addItem();
                    // The list field outlives the view, so clearing first keeps rows from doubling
                    // when this fragment instance creates its view again.
                    if (list != null && list.size() > 0)
                        list.clear();
                    list.addAll(list1);
                    // Scrolls the row before the checked one to the top. For example, a position
                    // of 2 scrolls to row 1 and checks row 2.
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
        }

        return view;
    }

    /**
     * The host hands over the player here so that a click can release it. If none is set, video
     * clicks still relaunch the page.
     */
    public void setmVideoView(VideoPlayVideoView mVideoView) {
        this.mVideoView = mVideoView;
    }
}
