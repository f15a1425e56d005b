/*
 * Lists the signed-in user's VIP codes and lets the user submit a new one, all through one Handler
 * that receives server replies by message code. On start it sends a session check (code 205) with
 * user_id, token and the stored tel_code; telCode loads the list when the returned code matches,
 * and otherwise broadcasts "com.telcodeFragment", shows a toast and finishes. The list is fetched
 * with code 0 (refresh, replaces rows) or 1 (load more, appends rows), and addItem turns each
 * reply's "datas" array into row maps that share a list with the adapter. Submitting a code uses
 * code 103, and updateUserInfoResult reloads the list on status 1. A status of 4 in any reply ends
 * the session the same way.
 */
package com.zallelin.Individual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.URL_Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipCodeListActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private ImageView iv_back;
    private AutoListView hdList;
    private MyVipCodeListAdapter adapter;

    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

    private int page = 1;
    private SharedPreferences sp;
    private String userId;
    private HomeImplement homeImp;
    private TextView tv_studyname;

    private Button btn_submit;

    private EditText et_edit_content;
    private LinearLayout ll_studyname;

    private static final int TEL_CODE = 205;
    @SuppressLint ("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STUDYCODE://获取用户学习码
                    // 进行数据更新
                    updateUserInfoResult((String) msg.obj);
                    break;
                case LOADING:
                    // The dialog is created only here, so a SUCC message needs an earlier LOADING
                    // message to have something to dismiss.
                    dialog = DialogUtil.queryProgrees(MyVipCodeListActivity.this);
                    break;

                case SUCC:
                    dialog.dismiss();
                    break;

                case ERROR:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // On error the header rows are hidden and the list is marked as holding no
                    // results.
                    tv_studyname.setVisibility(View.GONE);
                    ll_studyname.setVisibility(View.GONE);
                    hdList.setResultSize(0, false);
                    break;
                // Refresh reply: rows are cleared before the new page is added, and the list
                // scrolls back to the top.
                case 0:
                    List<Map<String, String>> item = addItem((String) msg.obj);
                    hdList.onRefreshComplete();
                    items.clear();
                    if (item != null) {

                        items.addAll(item);
                        adapter.notifyDataSetChanged();
                        hdList.setSelection(0);
                        tv_studyname.setVisibility(View.VISIBLE);
                        ll_studyname.setVisibility(View.VISIBLE);
                    } else {
                        hdList.setResultSize(0, false);
                        tv_studyname.setVisibility(View.GONE);
                        ll_studyname.setVisibility(View.GONE);
                    }
                    // A reply whose "datas" array is empty gives a non-null empty list, so the
                    // header shown above is hidden again here.
                    if (item != null && item.size() == 0) {
                        tv_studyname.setVisibility(View.GONE);
                        ll_studyname.setVisibility(View.GONE);
                    }

                    break;
                // Load-more reply: new rows are appended to the existing ones without clearing.
                case 1:
                    List<Map<String, String>> item1 = addItem((String) msg.obj);
                    hdList.onLoadComplete();
                    if (item1 != null) {
                        items.addAll(item1);
                        adapter.notifyDataSetChanged();
                        tv_studyname.setVisibility(View.VISIBLE);
                        ll_studyname.setVisibility(View.VISIBLE);
                    } else {
                        hdList.setResultSize(0, false);
                        tv_studyname.setVisibility(View.GONE);
                        ll_studyname.setVisibility(View.GONE);
                    }
                    if (item1 != null && item1.size() == 0) {
                        tv_studyname.setVisibility(View.GONE);
                        ll_studyname.setVisibility(View.GONE);
                    }
                    break;
                case TEL_CODE:
                    if (msg.obj != null) {
                        telCode((String) msg.obj);
                    }
                    break;
            }
        }

    };


    /**
     * Reads "code" from the session reply; a value equal to the stored tel_code, or an empty one,
     * counts as the same session and triggers a list refresh, and any other value ends the
     * session.
     */
    private void telCode(String object) {

        JSONObject jsonObject;
        try { // 解析JSON对象
            Logger.e(TAG, "===========object============" + object);
            jsonObject = new JSONObject(object);
            String tel_code_new = (String) jsonObject.get("code"); // 获取返回TEL_CODE码
            if (tel_code_new.equals(tel_code) || tel_code_new.equals("")) {
                initData();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                sendBroadcast(intent);
                Toast.makeText(MyVipCodeListActivity.this,
                        "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from the "login" preferences and sent to the server as "uniqid".
     */
    private String tel_code;
    private IndividualInterface individualImpl;

    /**
     * Handles the submit reply: status 1 clears the input and reloads the list, status 4 ends the
     * session, and any other status only shows the server's msg.
     */
    void updateUserInfoResult(String object) {

        JSONObject jsonObj;
        try { // 解析JSON对象
            jsonObj = new JSONObject(object); // 将字符串转换为JSON对象

            Integer status = (Integer) jsonObj.get("status"); // 获取返回状态：1成功，4账号在其它终端登录
            String msg = (String) jsonObj.get("msg"); // 获取返回数据中的message

            if (status == 1) {
                et_edit_content.setText("");
                initData();
                Toast.makeText(MyVipCodeListActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else if (status == 4) {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                sendBroadcast(intent);
                Toast.makeText(MyVipCodeListActivity.this,
                        msg, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(MyVipCodeListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vipcode_list);
        initViewsAndData();
    }

    void initViewsAndData() {
        tv_studyname = (TextView) findViewById(R.id.tv_studyname);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_edit_content = (EditText) findViewById(R.id.et_edit_content);
        btn_submit.setOnClickListener(this);
        ll_studyname = (LinearLayout) findViewById(R.id.ll_studyname);
        ll_studyname.setVisibility(View.GONE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        hdList = (AutoListView) findViewById(R.id.listView);

        // The adapter is given the same items list that the handler clears and fills, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new MyVipCodeListAdapter(MyVipCodeListActivity.this, items);
        hdList.setAdapter(adapter);
        hdList.setLoadEnable(false);
        hdList.setOnRefreshListener(this);
        hdList.setOnLoadListener(this);
        // Missing preference values default to empty strings, so user_id and uniqid are sent as ""
        // when the user has not logged in.
        sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        individualImpl = new IndividualImplement();
        homeImp = new HomeImplement();
        tel_code = sp.getString("tel_code", "");
        String url = HomeUrlPath.GETUSERUNIQID;
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", userId);
        params.put("token", URL_Path.KEY);
        params.put("uniqid", tel_code);
        // The literal 205 equals TEL_CODE, which routes the reply to telCode.
        homeImp.search(MyVipCodeListActivity.this, handler, url, params, 205);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                // Trimmed, so input made only of spaces counts as empty.
                String studycode = et_edit_content.getText().toString().trim();

                if ("".equals(studycode)) {
                    Toast.makeText(MyVipCodeListActivity.this, "请输入会员码", Toast.LENGTH_SHORT).show();
                } else {
                    String url = IndividualUrlPath.CHECKVIPCODE;

                    // 准备HashMap，分别装人id和token
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", URL_Path.KEY);
                    params.put("user_id", userId);
                    params.put("token", URL_Path.KEY);
                    params.put("uniqid", sp.getString("tel_code", ""));
                    params.put("vipCode", studycode);
                    // STUDYCODE routes the reply to updateUserInfoResult.
                    individualImpl.honorCenter(MyVipCodeListActivity.this, handler,
                            url, params, STUDYCODE);
                }
                break;
        }
    }


    /**
     * Sends the same request as a submit but without a vipCode; load_data becomes the reply's
     * message code, so 0 and 1 reach the refresh and load-more cases.
     */
    public void getData(int load_data) {

        String url = IndividualUrlPath.CHECKVIPCODE;
        // 准备HashMap，分别装人id和token
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", URL_Path.KEY);
        params.put("user_id", userId);
        params.put("uniqid", sp.getString("tel_code", ""));
        individualImpl.honorCenter(MyVipCodeListActivity.this, handler,
                url, params, load_data);

    }

    /**
     * Returns null only for null input; otherwise it returns a list, which is empty or partly
     * filled when parsing fails. For example, if the third of three "datas" entries lacks
     * "endTime", getString throws and the first two rows are returned. A missing "datas" key also
     * throws and gives an empty list.
     */
    public List<Map<String, String>> addItem(String str) {
        if (str == null) {
            return null;
        }
        List<Map<String, String>> items = null;
        Integer status;
        items = new ArrayList<Map<String, String>>();
        try {
            JSONObject jsons = new JSONObject(str);
            status = (Integer) jsons.get("status");
            // Status 4 ends the session, but parsing continues and the rows are still returned.
            if (status == 4) {
                String msg = (String) jsons.get("msg");
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                sendBroadcast(intent);
                Toast.makeText(MyVipCodeListActivity.this,
                        msg, Toast.LENGTH_LONG).show();
                finish();
            }
            JSONArray jsonObj = jsons.getJSONArray("datas");
            if (jsonObj == null) {
                return null;
            } else if (jsonObj != null && jsonObj.length() > 0) {

                for (int i = 0; i < jsonObj.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject j = (JSONObject) jsonObj.get(i);
                    map.put("code", j.getString("code"));
                    map.put("type", j.getString("type"));
                    map.put("endTime", j.getString("endTime"));
                    items.add(map);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return items;
    }

    /**
     * Used after a successful submit or session check to reload the list from the first page.
     */
    private void initData() {
        loadData(0);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onLoad() {
        loadData(1);
    }

    /*
     * 加载数据
     */
    private void loadData(final int load_data) {

        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = handler.obtainMessage();
        msg.what = load_data;
        if (load_data == 0) {
            page = 1;
        } else if (1 == load_data) {
            page++;
        }
        getData(load_data);

    }

    /**
     * Set only by the LOADING message.
     */
    private ProgressDialog dialog;
    /**
     * Message codes for the handler; they must differ from 0, 1 and 205, which the handler also
     * uses.
     */
    private static final int LOADING = 100;
    private static final int SUCC = 102;
    private static final int ERROR = 101;
    private static final String TAG = "MyVipCodeListActivity";
    private static final int STUDYCODE = 103;
}
