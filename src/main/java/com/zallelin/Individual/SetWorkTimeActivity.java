/*
 * Shows a single-choice list of work-time options fetched from the server and saves a choice as
 * soon as it is tapped. onCreate builds the views, then initData reads the current "work_time"
 * extra and user_id and requests the list. workTimeListResult builds rows of "value" and "title"
 * and sets each row's check-image visibility in the static isSelectedMap, with the row matching
 * the current value shown. A tap moves the check mark, sends the row's value as field "work_time",
 * and on status 1 returns its title as the "work_time" extra and finishes.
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

public class SetWorkTimeActivity extends Activity implements View.OnClickListener {

    private static final int WORK_TIME_LIST = 100;
    private static final int UPDATE_WORK_TIME = 101;
    private ImageView iv_back;
    private TextView tv_title;
    private ListView lv_work_time;
    private List<Map<String, String>> list = new ArrayList<>();
    private IndividualInterface individualImpl;
    private SharedPreferences sp;
    private String userId;
    /**
     * Index of the row whose check image is shown; the next tap hides it.
     */
    private int lastPosition;
    /**
     * Set from the intent before the list loads, then to the tapped title so the result returns
     * it.
     */
    private String workTime;
    private SetWorkTimeAdapter adapter;
    /**
     * The values are view visibilities for each row's check image: View.VISIBLE or View.GONE.
     */
    private static Map<Integer, Integer> isSelectedMap = new HashMap<>();

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WORK_TIME_LIST:
                    // Clearing and refilling the adapter's own list instance lets
                    // notifyDataSetChanged pick up the rows.
                    list.clear();
                    String json = (String) msg.obj;
                    List<Map<String, String>> listT = workTimeListResult(json);
                    SetWorkTimeAdapter.setIsSelected(isSelectedMap);
                    list.addAll(listT);
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATE_WORK_TIME:
                    String obj = (String) msg.obj;
                    updateUserInfoResult(obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    void initData() {
        workTime = getIntent().getStringExtra("work_time");
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        individualImpl = new IndividualImplement();
        individualImpl.findWorkTimeList(SetWorkTimeActivity.this, mHandler, IndividualUrlPath.WORK_TIME_LIST_URL, WORK_TIME_LIST);
    }

    void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_work_time = (ListView) findViewById(R.id.lv_work_time);

        iv_back.setOnClickListener(this);

        adapter = new SetWorkTimeAdapter(this, list);

        lv_work_time.setAdapter(adapter);

        lv_work_time.setOnItemClickListener(new MyOnItemClickListener());

    }


    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SetWorkTimeAdapter.ViewHolder holder = (SetWorkTimeAdapter.ViewHolder) view.getTag();
            // Shows the tapped row's mark at once; notifyDataSetChanged below then redraws every
            // row from the map.
            holder.iv_image.setVisibility(View.VISIBLE);
            // Hiding the old row before showing the new one keeps a repeat tap visible: with
            // lastPosition 2 and a tap on 2, 2 becomes GONE and then VISIBLE.
            isSelectedMap.put(lastPosition, View.GONE);
            isSelectedMap.put(position, View.VISIBLE);
            lastPosition = position;
            SetWorkTimeAdapter.setIsSelected(isSelectedMap);
            adapter.notifyDataSetChanged();

            Map<String, String> map = list.get(position);
            String title = map.get("title");
            String value = map.get("value");

            // Set before the reply arrives. If the update fails, the activity stays open and a
            // later tap overwrites it.
            workTime = title;

            Map<String, String> parames = new HashMap<String, String>();
            parames.put("user_id", userId);
            parames.put("field", "work_time");
            parames.put("value", value);
            // Every tap sends its own request, even on the already checked row.
            individualImpl.updateUserInfo(SetWorkTimeActivity.this, mHandler, IndividualUrlPath.UPDATE_USER_IFNO_URL, parames, UPDATE_WORK_TIME);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_work_time);
        // initView must run first, because the list reply uses adapter.
        initView();
        initData();
    }

    /**
     * Unlike the other parsers, a JSON error here also shows a failure toast. A status other than
     * 1 shows only the server message.
     */
    void updateUserInfoResult(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            jo=(JSONObject)jo.get("result");

            Integer status = (Integer) jo.get("status");
            String message = (String) jo.get("message");
            if (status == 1) {
                Intent datas = new Intent();
                datas.putExtra("work_time", workTime);
                this.setResult(RESULT_OK, datas);
                this.finish();
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    List<Map<String, String>> workTimeListResult(String json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("result");
            for (int i = 0; i < ja.length(); i++) {
                jo = (JSONObject) ja.get(i);
                Map<String, String> map = new HashMap<>();
                map.put("value", jo.getString("value"));
                map.put("title", jo.getString("title"));
                // The row whose title equals the caller's current value starts visible (0) and is
                // remembered as lastPosition. If no row matches, lastPosition keeps its previous
                // value, initially 0.
                if (workTime.equals(jo.getString("title"))) {
                    isSelectedMap.put(i, View.VISIBLE);
                    lastPosition = i;
                } else {
                    isSelectedMap.put(i, View.GONE);
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
