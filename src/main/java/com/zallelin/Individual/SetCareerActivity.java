/*
 * Lets the user pick a career from a server list and saves the choice to their profile. initData
 * takes the current career from the intent and requests the list; the reply fills the shared list
 * and checks the row whose title matches. Tapping a row moves the check and sends the row's
 * "value" id as the user's "career" field. A reply with status 1 returns the chosen title to the
 * caller as the "career" extra with RESULT_OK and closes the screen.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetCareerActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes that route server replies in mHandler.
     */
    private static final int CAREER_LIST = 100;
    private static final int UPDATE_CAREER = 101;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Index of the row currently checked; clicks and failed updates use it to clear the old check.
     */
    private int lastPosition;
    private ListView lv_career;
    private IndividualInterface individualImpl;
    /**
     * Same list instance the adapter holds, so the handler clears and refills it in place instead
     * of replacing it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private SetCareerAdapter adapter;
    /**
     * Per-row check visibility, View.VISIBLE or View.GONE. Being static, it is
     * shared across instances and keeps entries from earlier lists.
     */
    private static Map<Integer, Integer> isSelectedMap = new HashMap<Integer, Integer>();
    private SharedPreferences sp;
    /**
     * Starts as the caller's current career title; after a click it holds the chosen title that is
     * returned on success.
     */
    private String career;
    private String userId;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAREER_LIST:
                    // careerListResult fills isSelectedMap and lastPosition, so it must run before
                    // the map is given to the adapter.
                    list.clear();
                    List<Map<String, String>> infoList = careerListResult((String) msg.obj);
                    SetCareerAdapter.setIsSelected(isSelectedMap);
                    list.addAll(infoList);
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATE_CAREER: // 向服务端提交修改后的职业
                    updateUserInfoResult((String) msg.obj);
                    break;
            }
            // The base Handler implementation does nothing, so this call has no effect on routing.
            super.handleMessage(msg);

        };
    };

    /**
     * Checks the tapped row at once through its ViewHolder, updates the selection map and redraws,
     * then sends the update request before any server reply arrives.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 标记被选中的条目
            SetCareerAdapter.ViewHolder holder = (SetCareerAdapter.ViewHolder) view.getTag();
            holder.iv_image.setVisibility(View.VISIBLE);
            // Hides the previously checked row before checking this one. If no career matched,
            // lastPosition is 0.
            isSelectedMap.put(lastPosition, View.GONE);
            isSelectedMap.put(position, View.VISIBLE);
            lastPosition = position;
            //刷新listview的显示
            SetCareerAdapter.setIsSelected(isSelectedMap);
            adapter.notifyDataSetChanged();
            // "title" is the text the user sees and is returned to the caller; "value" is the id
            // the server stores.
            Map<String, String> map = list.get(position);
            String career_name = map.get("title");
            String career_id = map.get("value");
            career = career_name;

            // The update endpoint takes one field per request, named by "field" and set from
            // "value".
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put("user_id",userId);
            infoMap.put("field","career");
            infoMap.put("value",career_id);
            individualImpl.updateUserInfo(SetCareerActivity.this, mHandler, IndividualUrlPath.UPDATE_USER_IFNO_URL, infoMap, UPDATE_CAREER);
        }

    };
    void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_career = (ListView) findViewById(R.id.lv_career);
        iv_back.setOnClickListener(this);

        adapter = new SetCareerAdapter(this, list);
        lv_career.setAdapter(adapter);
        lv_career.setOnItemClickListener(new MyOnItemClickListener());
    }
    /**
     * The reply nests status and message under "result"; both status branches show the server
     * message. A parse error clears the check at lastPosition, which by now is the tapped row, and
     * shows a failure toast.
     */
    void updateUserInfoResult(String objStr) {
        try {
            JSONObject jsonObject = new JSONObject(objStr);
            JSONObject object = (JSONObject) jsonObject.get("result");
            Integer status = (Integer) object.get("status");
            String message = (String) object.get("message");
            // Any status other than 1 leaves the screen open with the new row still checked.
            if (status == 1) {
                Intent intent = new Intent();
                intent.putExtra("career", career);
                setResult(RESULT_OK, intent);
                finish();
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            isSelectedMap.put(lastPosition, View.GONE);
            SetCareerAdapter.setIsSelected(isSelectedMap);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds rows of {"value", "title"} and marks the matching row. For example, career "Teacher"
     * with titles [Student, Teacher] gives {0: GONE, 1: VISIBLE} and lastPosition 1. An empty
     * array yields an empty list; on a parse error the rows read before it are still returned.
     */
    List<Map<String, String>> careerListResult(String objStr) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(objStr);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                Map<String, String> map = new HashMap<>();
                map.put("value", object.getString("value"));
                map.put("title", object.getString("title"));
                // career comes from the intent extra and must be non-null here. A matching title
                // checks row i and records it as lastPosition.
                if(career.equals(object.getString("title"))){
                    isSelectedMap.put(i, View.VISIBLE);
                    lastPosition = i;
                }else{
                    isSelectedMap.put(i, View.GONE);
                }

                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * career must be set before the list request, because careerListResult compares every title
     * with it.
     */
    void initData() {
        career = getIntent().getStringExtra("career");
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        individualImpl = new IndividualImplement();
        individualImpl.findCareerList(this, mHandler, IndividualUrlPath.CAREER_LIST_URL, CAREER_LIST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * initView comes first so the adapter exists before the asynchronous list reply calls
     * notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_career);
        initView();
        initData();
    }

}
