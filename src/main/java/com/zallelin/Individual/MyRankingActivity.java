/*
 * Shows the points ranking and marks the current user's own row. Setup sends the user id to the
 * GETMOBILEIMEI endpoint, and a matching tel_code leads to the ranking request. The handler parses
 * the ranking reply into one map per row and refills items. items is the same list the
 * MyRankingAdapter holds, so refilling it and notifying the adapter updates the ListView.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的排行榜页面
 */
public class MyRankingActivity extends Activity implements View.OnClickListener {

    private IndividualInterface individualImpl;

    private static final String TAG = "MyRankingActivity";
    private static final int RANKING_LIST = 100;

    private SharedPreferences sp;
    private String userId;
    private String username;

    private MyRankingAdapter adapter;
    /**
     * Passed by reference to the adapter, so it must only be changed in place and never replaced
     * by a new list.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private ListView lv_ranking;
    private ImageView iv_back;
    private HomeImplement homeImp;
    private String tel_code;
    /**
     * Same code value as the detail screen's check reply, handled by telCode here.
     */
    private static final int TEL_CODE = 205;

    void initViewsAndData() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        lv_ranking = (ListView) findViewById(R.id.lv_ranking);
        adapter = new MyRankingAdapter(this, items);
        lv_ranking.setAdapter(adapter);

        // addItem compares each row's username with the "username" extra to find the user's own
        // row; the extra is null when the credits screen had not loaded yet.
        username = (String) getIntent().getExtras().get("username");
        sp = getSharedPreferences("login", MODE_PRIVATE);
        userId = sp.getString("user_id", "");

        individualImpl = new IndividualImplement();
        homeImp = new HomeImplement();

        tel_code = sp.getString("tel_code", "");
        String urlString = HomeUrlPath.GETMOBILEIMEI;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // The ranking itself is requested only from telCode after this check reply passes.
        homeImp.search(MyRankingActivity.this, handler, urlString, params, TEL_CODE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TEL_CODE:
                    if (msg.obj != null) {
                        telCode((String) msg.obj);
                    }
                    break;
                case RANKING_LIST:
                    // Cleared before parsing, so a null reply leaves the list empty rather than
                    // showing old rows.
                    items.clear();
                    List<Map<String, String>> list = addItem((String) msg.obj);
                    if (list != null) {
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private void telCode(String str) {
        try {
            Logger.e(TAG, "===========object============" + str);
            JSONObject object0 = new JSONObject(str);
            String state = (String) object0.get("code");
            // A reply code equal to the stored tel_code, or an empty one, loads the ranking; any
            // other code broadcasts com.telcodeFragment and shows the re-login toast.
            if (state.equals(tel_code) || state.equals("")) {
                rankingRequest();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                sendBroadcast(intent);
                Toast.makeText(MyRankingActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(MyRankingActivity.this, "数据加载失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null only for a null response, and an empty list when result is empty. Any parse
     * error ends the loop, and the rows built before it are still returned.
     */
    public List<Map<String, String>> addItem(String response) {

        List<Map<String, String>> list;

        if (response == null) {
            return null;
        }

        list = new ArrayList<Map<String, String>>();

        try {
            JSONObject resultObject = new JSONObject(response);

            // result must be a JSON array here; an object in that field fails the cast and is
            // handled by the catch below.
            JSONArray jsonArray = (JSONArray) resultObject.get("result");

            if (jsonArray != null && jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {

                    Map<String, String> map = new HashMap<String, String>();

                    JSONObject obj = (JSONObject) jsonArray.get(i);

                    map.put("rank", obj.getString("rank"));
                    map.put("cover", obj.getString("cover"));
                    map.put("credits", obj.getString("credits"));
                    map.put("username", obj.getString("username"));
                    map.put("sex", obj.getString("sex"));

                    JSONObject vipInfo = null;

                    // vip_info is read as text and parsed again, so it works whether the server
                    // sends a nested object or its string form.
                    vipInfo = new JSONObject(obj.getString("vip_info"));

                    map.put("picture", vipInfo.getString("picture"));

                    // who drives the adapter's highlight; with username "amy", only rows whose
                    // username is exactly "amy" get "me", and a null username marks every row
                    // "other".
                    if (obj.getString("username").equals(username)) {
                        map.put("who", "me");
                    } else {
                        map.put("who", "other");
                    }

                    list.add(map);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return list;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ranking);
        initViewsAndData();
    }

    /**
     * 获取我的排行榜列表
     */

    public void rankingRequest() {

        // For user 7 this appends "user_id/7"; the reply comes back to handler as RANKING_LIST.
        String url = IndividualUrlPath.RANKING_LIST_URL + "user_id/" + userId;

        individualImpl.getMemberCourseListByType(this, handler, url, RANKING_LIST);
    }
}
