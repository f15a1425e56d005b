/*
 * Lets the user pick several categories from a list fetched from the server and saves the choice.
 * onCreate builds the views first, so the adapter exists before initData sends the list request.
 * When the list arrives, whatListResult builds rows of "value" (entity_id) and "title"
 * (cate_name). It also pre-marks rows whose title matches a part of the comma-separated "what"
 * extra, in the static isSelectedMap given to SetWhatAdapter. Taps toggle a row's checkbox and its
 * map entry. Save joins the checked titles and values with commas, sends the values as field
 * "what", and on status 1 returns the titles as the "what" extra.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWhatActivity extends Activity implements View.OnClickListener {

    private static final int WHAT_LIST = 100;
    private static final int UPDATE_WHAT = 101;

    private ImageView iv_back;
    private ListView lv_what;
    private Button bn_save;
    /**
     * The same instance is held by the adapter, so it is cleared and refilled, never replaced.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private IndividualInterface individualImpl;
    private SharedPreferences sp;
    private String userId;
    /**
     * Comma-separated category titles: the intent value at first, then the titles chosen by
     * updateWhat.
     */
    private String what;
    /**
     * Static, so every instance shares the selections; it is cleared at each opening. Keys are
     * row positions in list.
     */
    private static Map<Integer, Boolean> isSelectedMap = new HashMap<>();
    private SetWhatAdapter adapter;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_LIST:
                    // Clearing and refilling the adapter's own list lets notifyDataSetChanged show
                    // the new rows.
                    list.clear();
                    String json = (String) msg.obj;
                    List<Map<String, String>> listT = whatListResult(json);
                    // Called after whatListResult has filled isSelectedMap, so the adapter gets
                    // the pre-selected state.
                    SetWhatAdapter.setIsSelected(isSelectedMap);
                    list.addAll(listT);
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATE_WHAT:
                    String obj = (String) msg.obj;
                    updateUserInfoResult(obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Flips the checkbox in the row's ViewHolder, read from the view tag, and stores the new state
     * under the row position in the adapter's selection map.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SetWhatAdapter.ViewHolder holder = (SetWhatAdapter.ViewHolder) view.getTag();
            boolean isChecked = holder.cb_check.isChecked();
            if (isChecked) {
                holder.cb_check.setChecked(false);
            } else {
                holder.cb_check.setChecked(true);
            }
            SetWhatAdapter.getIsSelected().put(position, !isChecked);
        }

    }

    void initData() {
        what = getIntent().getStringExtra("what");
        // Must run before the list request, because whatListResult only adds entries and keeps
        // existing true values.
        isSelectedMap.clear();
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        individualImpl = new IndividualImplement();
        individualImpl.findLanguageList(SetWhatActivity.this, mHandler, IndividualUrlPath.LANGUAGE_LIST_URL, WHAT_LIST);
    }

    void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_what = (ListView) findViewById(R.id.lv_what);
        bn_save = (Button) findViewById(R.id.bn_save);

        iv_back.setOnClickListener(this);
        bn_save.setOnClickListener(this);

        adapter = new SetWhatAdapter(this, list);
        lv_what.setAdapter(adapter);
        lv_what.setOnItemClickListener(new MyOnItemClickListener());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bn_save:
                updateWhat();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_what);
        // initView must run first: initData sends the request whose reply uses adapter.
        initView();
        initData();
    }

    /**
     * Success returns the chosen titles and closes the activity. On failure only the server
     * message is shown and the activity stays open.
     */
    void updateUserInfoResult(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            jo=(JSONObject)jo.get("result");
            Integer status = (Integer) jo.get("status");
            String message = (String) jo.get("message");
            if (status == 1) {
                Intent datas = new Intent();
                datas.putExtra("what", what);
                this.setResult(RESULT_OK, datas);
                this.finish();
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds both strings in the map's key iteration order. With rows 0 ("A","7") and 2 ("C","9")
     * checked, it gives what "A,C" and value "7,9". With nothing checked, an empty value is sent.
     */
    void updateWhat() {
        Map<Integer, Boolean> isSelect = SetWhatAdapter.getIsSelected();
        StringBuffer whatValue = new StringBuffer();
        StringBuffer what = new StringBuffer();
        for (Integer key : isSelect.keySet()) {
            // Unboxes the stored Boolean; only true entries are joined.
            if (isSelect.get(key)) {
                what.append(list.get(key).get("title"));
                whatValue.append(list.get(key).get("value"));
                what.append(",");
                whatValue.append(",");
            }
        }
        // drop the trailing comma
        if (what.length() > 0) {
            what.delete(what.length() - 1, what.length());
            whatValue.delete(whatValue.length() - 1, whatValue.length());
        }
        // The local builder hides the field, so the field is set through this;
        // updateUserInfoResult later returns it.
        this.what = what.toString();
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("user_id", userId);
        parames.put("field", "what");
        parames.put("value", whatValue.toString());
        individualImpl.updateUserInfo(SetWhatActivity.this, mHandler, IndividualUrlPath.UPDATE_USER_IFNO_URL, parames, UPDATE_WHAT);
    }

    /**
     * Fills a new local list, not the field. If parsing fails part way, the rows read so far are
     * returned.
     */
    List<Map<String, String>> whatListResult(String json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("result");
            for (int i = 0; i < ja.length(); i++) {
                jo = (JSONObject) ja.get(i);
                Map<String, String> map = new HashMap<>();
                map.put("value", jo.getString("entity_id"));
                map.put("title", jo.getString("cate_name"));
                // Each row is compared against every part of "what". For "A,B" and row 1 titled
                // "B", mapPut(1,"A","B") stores false, then mapPut(1,"B","B") stores true.
                if (what.contains(",")) {
                    String[] whatArr = what.split(",");
                    for (int j = 0; j < whatArr.length; j++) {
                        mapPut(i, whatArr[j], jo.getString("cate_name"));
                    }
                } else {
                    mapPut(i, what, jo.getString("cate_name"));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // an entry already marked as selected stays selected
    void mapPut(int position, String what, String cateName) {
        // An exact, case-sensitive title match marks the row; a row never matched ends as false,
        // not absent.
        if (what.equals(cateName)) {
            isSelectedMap.put(position, true);
        } else {
            if (isSelectedMap.get(position) == null) {
                isSelectedMap.put(position, false);
            } else {
                if (isSelectedMap.get(position) == false) {
                    isSelectedMap.put(position, false);
                }
            }

        }
    }
}
