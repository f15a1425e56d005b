/*
 * Shows the related-courses tab of the video page. onCreateView parses the "cr_relatedCourse" JSON
 * array argument, and addItem turns each course object into a map of seven string fields that
 * CourseRelevantAdapter renders. An empty array shows course_relevant_none instead. Clicking a
 * course releases the player given through setmVideoView, finishes the current activity and starts
 * VideoMediaPlayPage for the chosen entity_id without transition animation.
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
 * 视频播放相关课程
 */

public class CourseRelevantFragment extends Fragment {

    private static final String TAG = "CourseRelevantFragment";
    private ListView lv_course_relevant;
    private Map<String, String> map;
    /**
     * The adapter receives this same object, so its contents are replaced in place.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private CourseRelevantAdapter adapter;
    private String entityId;
    private View view;
    private VideoPlayVideoView mVideoView;
    private JSONArray cr_relatedCourse;
    private String courseType;

    private void initView(View view) {
        lv_course_relevant = (ListView) view.findViewById(R.id.lv_course_relevant);
        //设置adapter
        adapter = new CourseRelevantAdapter(getActivity(), list);
        lv_course_relevant.setAdapter(adapter);

    }

    // 设置listView的点击监听
    private void onItemClickListener() {
        lv_course_relevant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                map = list.get(position);
                entityId = map.get("entity_id");
                Intent intent = new Intent(getActivity(),
                        VideoMediaPlayPage.class);
                intent.putExtra("entity_id", entityId);
                // The "type" extra marks that the page was opened from this list. course_type is
                // passed through unchanged from this fragment's arguments.
                intent.putExtra("type", "CourseRelevantFragment");
                intent.putExtra("course_type", courseType);
                getActivity().overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The player is released without a null check, so setmVideoView must have been
                // called before any row can be clicked.
                mVideoView.release(true);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * A course is added only after all seven fields are read, so an object missing any of them is
     * skipped whole and the loop goes on. For example, three courses where the second lacks
     * "cover" give a two-row list.
     */
    public List<Map<String, String>> addItem() {
        List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
        JSONObject jsonObject = null;
        HashMap<String, String> item = null;
        for (int i = 0; i < cr_relatedCourse.length(); i++) {
            item = new HashMap<String, String>();
            try {
                jsonObject = (JSONObject) cr_relatedCourse.get(i);
                item.put("entity_id", jsonObject.getString("entity_id"));
                item.put("title", jsonObject.getString("title"));
                item.put("class_hour", jsonObject.getString("class_hour"));
                item.put("study_num", jsonObject.getString("study_num"));
                item.put("cover", jsonObject.getString("cover"));
                item.put("course_id", jsonObject.getString("course_id"));
                item.put("sztype", jsonObject.getString("sztype"));
                list1.add(item);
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
            // The argument must be JSON array text. An empty array leads to the empty-state
            // layout.
            cr_relatedCourse = new JSONArray((String) bundle.get("cr_relatedCourse"));
            if (cr_relatedCourse != null && cr_relatedCourse.length() > 0) {
                view = inflater.inflate(R.layout.video_relevant_fragment, container, false);
                initView(view);
                onItemClickListener();
                // The list field outlives the view, so clearing first prevents duplicate rows when
                // the same fragment instance builds its view again.
                if (list != null && list.size() > 0) list.clear();
                list.addAll(addItem());
            } else {
                view = inflater.inflate(R.layout.course_relevant_none, container, false);
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

        return view;
    }

    /**
     * The host must call this with the active player before the user can pick a related course.
     */
    public void setmVideoView(VideoPlayVideoView mVideoView) {
        this.mVideoView = mVideoView;
    }

}
