/*
 * Shows a ranked list of lecturers. onCreate sets the layout, then initViewsAndData wires the back
 * button and binds a StarLecturerAdapter to the items list. rankingRequest then asks HomeImplement
 * to fetch the data, passing this activity's handler and the RANKING_LIST code. When a message
 * with that code arrives, the handler parses its JSON string into maps with addItem, refills items
 * in place and tells the adapter to redraw.
 */
package com.zallelin.Home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 明日之星
 */
public class StarLecturerActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "StarLecturerActivity";
    private HomeInterface homeImp;
    private ImageView iv_back;
    private MyListView lv_ranking;
    // adapter
    private StarLecturerAdapter adapter;
    /**
     * Message code passed with the request and matched in handleMessage to recognise the ranking
     * response.
     */
    private static final int RANKING_LIST = 100;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private String username;

    /**
     * 处理handler的事务
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 讲师榜排名数据显示
                case RANKING_LIST:
                    // 先清除上一次的数据
                    items.clear();
                    // The response arrives as a JSON array string in msg.obj. Clearing items first
                    // means a later response replaces the rows instead of appending to them.
                    String json = (String) msg.obj;
                    List<Map<String, String>> tempList = addItem(json);
                    // 不等于空，说明有数据
                    if (tempList != null) {
                        items.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * 数据转obj
     * 处理数据利于适配器的接口填充
     */
    public List<Map<String, String>> addItem(String json) {
        List<Map<String, String>> tempList;
        // A null body yields null, so the handler skips the update. A parsed but empty array
        // yields an empty list.
        if (json == null){
            tempList = null;
        }else{
            tempList = new ArrayList<Map<String, String>>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                if (jsonArray != null && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        // Each element must be an object with username, head_image, teacher_level
                        // and introduce. A missing key or a non-object element throws, and the
                        // catch below returns the maps built so far, e.g. only the first two
                        // entries when the third element is bad.
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        map.put("username",jsonObj.getString("username"));
                        map.put("head_image", jsonObj.getString("head_image"));
                        map.put("teacher_level", jsonObj.getString("teacher_level"));
                        map.put("introduce", jsonObj.getString("introduce"));
                        tempList.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "json数据转换错误");
            }
        }
        return tempList;
    }


    /**
     * 初始化控件和数据，界面显示
     */
    void initViewsAndData() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lv_ranking = (MyListView)findViewById(R.id.lv_ranking);
        adapter = new StarLecturerAdapter(this,items);
        lv_ranking.setAdapter(adapter);
        // homeImp is created only here, so rankingRequest must run after this method.
        homeImp = new HomeImplement();
    }

    /*
     * 点击响应
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_lecturer);

        initViewsAndData();

        // Runs after initViewsAndData so that homeImp and the adapter exist when the request
        // starts and when the response is handled.
        rankingRequest();

    }

    // 明日之星数据请求
    public void rankingRequest() {
        String url = HomeUrlPath.URL_STARTTEACHER;
        homeImp.getStarTeacher(this, handler, url,RANKING_LIST);
    }

}
