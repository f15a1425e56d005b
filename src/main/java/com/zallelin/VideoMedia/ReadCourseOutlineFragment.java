/*
 * Shows a course outline as a flat list in which chapter header rows and video rows alternate,
 * built from a JSON catalog string passed in the fragment arguments. onCreateView parses the
 * catalog, calls initViews to attach the adapter to the shared list field, fills that list through
 * addItem, and then scrolls to and checks the row at the given position. If the catalog is
 * missing, empty or not valid JSON, an empty-catalog layout is shown instead. Tapping a video row
 * stops the attached video view, if one was set, and replaces the current activity with a fresh
 * player page for that video.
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
 * 此Fragment为课程大纲Fragment
 */
public class ReadCourseOutlineFragment extends Fragment {

	private ListView lv_outline;
	private View view;
	private Map<String, String> map = null;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private JSONArray cd_dCatalog;
	/**
	 * Index of the checked row in list. It counts header rows as well as video rows, since both
	 * sit in the same flat list.
	 */
	private int mPosition = 1;
	private ReadVideoOutlineAdapter adapter;

	public static final int OUTLINE_CHOOSE_ITEM = 4104;

	private VideoPlayVideoView mVideoView;

	private String entityId;

	private static final String TAG = "CourseDetailsFragment";

	private void initViews(View view) {
		lv_outline = (ListView) view.findViewById(R.id.lv_outline);
		// The adapter holds this same list instance, so onCreateView must fill it in place (clear
		// plus addAll) rather than assign a new list.
		adapter = new ReadVideoOutlineAdapter(getActivity(), list);
		lv_outline.setAdapter(adapter);
		lv_outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				map = list.get(position);
				entityId = map.get("video_id");
				String type = map.get("type");
				mPosition = position;
				lv_outline.setItemChecked(mPosition, true);
				// Only video rows (type "1") open the player. A tap on a chapter header (type "0")
				// still moves the checked row but does nothing else.
				if ("1".equals(type)) {
					Intent intent = new Intent(getActivity(),
							ReadVideoMediaPlayPage.class);
					intent.putExtra("video_id", entityId);
					intent.putExtra("type", "courseOutlineFragment");
					intent.putExtra("position", position);

					getActivity().overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// The view is released before finish() so playback stops while this activity
					// is being torn down, before the next player page is started.
					if(mVideoView != null){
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
	 * Turns cd_dCatalog into rows, one per chapter and then one per video in that chapter. For
	 * example, two chapters holding 2 and 1 videos give 5 rows with types 0,1,1,0,1. If a chapter
	 * throws JSONException, its header and any rows already added are kept and the loop goes on to
	 * the next chapter.
	 */
	public List<Map<String, String>> addItem() {
		List<Map<String, String>> Classify = new ArrayList<Map<String, String>>();
		for (int i = 0; i < cd_dCatalog.length(); i++) {
			Map<String, String> outlinevideo = new HashMap<String, String>();

			JSONObject json;
			try {
				json = (JSONObject) cd_dCatalog.get(i);
				String catalog_name = json.getString("catalog_name");
				outlinevideo.put("catalog_name", catalog_name);
				// The header row has no "video_id". That is why the click handler checks the type
				// before it reads an id.
				outlinevideo.put("type", 0 + "");
				Classify.add(outlinevideo);
				JSONArray jsonArray = json.getJSONArray("video");
				if (jsonArray.length() > 0) {
					for (int j = 0; j < jsonArray.length(); j++) {
						json = (JSONObject) jsonArray.get(j);

						Map<String, String> outlinevideotitle = new HashMap<String, String>();
						outlinevideotitle.put("video_id",
								json.getString("video_id"));
						outlinevideotitle.put("catalog_name",
								json.getString("catalog_name"));
						outlinevideotitle.put("type", 1 + "");
						Classify.add(outlinevideotitle);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return Classify;

	}

	public VideoPlayVideoView getmVideoView() {
		return mVideoView;
	}

	public void setmVideoView(VideoPlayVideoView mVideoView) {
		this.mVideoView = mVideoView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		try {
			String cd = (String) bundle.get("cd_dCatalog");
			if (cd != null) {
				cd_dCatalog = new JSONArray(cd);
				if (cd_dCatalog != null && cd_dCatalog.length() > 0) {
					mPosition = (Integer) bundle.get("position");
					view = inflater.inflate(R.layout.video_outline_fragment,
							container, false);
					initViews(view);

					List<Map<String, String>> list = addItem();
					if (this.list != null && this.list.size() > 0) {
						this.list.clear();
					}
					this.list.addAll(list);
					// Scrolls so the row above the checked one is at the top. For example,
					// position 3 shows row 2 first and checks row 3.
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
			view = inflater.inflate(R.layout.course_catalog_none,
					container, false);
		}

		return view;
	}

}
