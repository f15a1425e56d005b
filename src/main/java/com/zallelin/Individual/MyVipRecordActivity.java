/*
 * Shows the signed-in user's VIP benefit purchase records in a pull-to-refresh, load-more list and
 * sends renew or upgrade taps to MyVipOpenActivity. Startup first sends the user id to the server
 * to check the stored tel_code. Only a matching or empty reply triggers the first page request;
 * any other reply sends a broadcast and a re-login toast. Every server reply arrives through one
 * Handler keyed by message what: 0 replaces the rows, 1 appends to them, and TEL_CODE runs the
 * login check. The items list is the same instance the adapter reads, so the handler changes it in
 * place and then notifies the adapter.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vip权益记录
 */
public class MyVipRecordActivity extends Activity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener, MyVipRecordAdapter.OnRenewListener, MyVipRecordAdapter.OnUpgradeListener {

    private static final String TAG = "MyVipRecordActivity";
    private String userId;
    private SharedPreferences sp;
    private HomeImplement homeImp;
    private String tel_code;
    private static final int ERROR = 101;
    private static final int SUCC = 102;
    private static final int LOADING = 100;

    private ImageView iv_back;
    private AutoListView listView;

    private static final int TEL_CODE = 205;
    private IndividualInterface individualImpl;
    private MyVipRecordAdapter adapter;


    /**
     * This is the same list instance handed to the adapter in initViewAndData; reassigning it
     * would leave the adapter showing the old list.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    /**
     * This is the 1-based page number written into the request URL; loadData resets or advances it
     * before each request.
     */
    private int page = 1;
    private ProgressDialog dialog;
    private int currPosition;


    /**
     * Handles the TEL_CODE reply by comparing the JSON "code" with the tel_code saved at login. A
     * match, or an empty code, starts loading page 1. Any other value sends the
     * com.telcodeFragment broadcast and a long toast saying the account is logged in on another
     * terminal, and no records are loaded. Malformed JSON only prints a stack trace.
     */
    private void telCode(String object) {

        try {
            Logger.e(TAG,"==========="+"object"+"============"+ object);
            JSONObject json = new JSONObject(object);
            String code = (String)json.get("code");
            if (code.equals(tel_code)||code.equals("")){
                initData();
            }else {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                this.sendBroadcast(intent);

                Toast.makeText(this, "您的账号已经在其它终端登录，请重新登录",
                        Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is reached only after the tel_code check in telCode passes, so it is the first records
     * request of the screen.
     */
    private void initData() {
        loadData(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_vip_record);
        initViewAndData();
        super.onCreate(savedInstanceState);
    }

    /**
     * AutoListView calls this when the user reaches the end of the list; it requests the next
     * page.
     */
    @Override
    public void onLoad() {
        loadData(1);
    }

    /**
     * Pull-to-refresh restarts from page 1, and the handler then replaces every row.
     */
    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    // what: 0 = refresh, 1 = load next page
    private void loadData(int what) {

        // Pauses the calling thread for 700 ms before the request. An interrupt only prints the
        // trace, and the request still goes out.
        try {
            Thread.sleep(700);

        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        handler.obtainMessage().what = what;
        // The page changes before the request, whether or not it succeeds. For example, two
        // load-more calls after a refresh request pages 2 and then 3.
        if (what == 0) {
            page = 1; // 加载第一页
        } else if (1 == what) {
            page++;
        }
        getData(what);
    }

    /**
     * Turns a reply into row maps with the keys level_name, buy_num, start_time, end_time, note
     * and level, read from result.data. A null reply gives null, which the handler treats as zero
     * results. An empty data array gives an empty list. A parse error is logged, and any rows
     * built before it are still returned.
     */
    public List<Map<String, String>> addItem(String JSON) {

        if (JSON == null) {
            return null;
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        try {
            JSONObject json = new JSONObject(JSON);
            JSONObject json2 = (JSONObject) json.get("result");
            JSONArray json3 = (JSONArray) json2.get("data");
            if (json3 != null && json3.length() > 0) {
                for (int index = 0; index < json3.length(); index++) {
                    Map<String, String> item = new HashMap<String, String>();
                    JSONObject obj = (JSONObject) json3.get(index);
                    String level_name = obj.getString("level_name");
                    String buy_num = obj.getString("buy_num");
                    String start_time = obj.getString("start_time");
                    String end_time = obj.getString("end_time");
                    String note = obj.getString("note");
                    String level = obj.getString("level");

                    item.put("level_name", level_name);
                    item.put("buy_num", buy_num);
                    item.put("start_time", start_time);
                    item.put("end_time", end_time);
                    item.put("note", note);
                    item.put("level", level);
                    items.add(item);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return items;
    }


    /**
     * All replies are dispatched here by what. Cases 0 and 1 carry the what passed to getData, and
     * TEL_CODE carries the login check. LOADING creates the progress dialog, and SUCC and ERROR
     * dismiss it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<Map<String, String>> itemsT = addItem((String) msg.obj);
                    listView.onRefreshComplete();
                    // A refresh replaces every row, so items is cleared even when the reply holds
                    // nothing.
                    items.clear();
                    if (itemsT != null) {
                        items.addAll(itemsT);
                        listView.setResultSize(itemsT.size());
                        adapter.notifyDataSetChanged();

                    } else {
                        listView.setResultSize(0, false);
                    }

                    break;
                case 1:
                    List<Map<String, String>> itemsP = addItem((String) msg.obj);
                    listView.onLoadComplete();
                    if (itemsP != null) {
                        // Load-more appends after the existing rows, so earlier positions still
                        // index the same records for onRenew and onUpgrade.
                        items.addAll(itemsP);
                        listView.setResultSize(itemsP.size(), true);

                        adapter.notifyDataSetChanged();

                    } else {
                        listView.setResultSize(0, false);
                    }
                    break;
                case SUCC:

                    dialog.dismiss();

                 break;

                case LOADING:
                    dialog = DialogUtil.queryProgrees(MyVipRecordActivity.this);

                    break;
                case ERROR:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    listView.setResultSize(0, false);

                    break;
                case TEL_CODE:
                    if (msg.obj != null) {
                        telCode((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the paged URL with a fixed ten rows per page. For example, user 42 on page 3 gives
     * VIP_LOGS_URL + "user_id/42/page/3/rows/10". The what value is handed to vipLogs along with
     * the handler, whose cases 0 and 1 expect replies under these codes.
     */
    public void getData(int what) {
        String url = IndividualUrlPath.VIP_LOGS_URL+"user_id/"+userId+"/page/"+page+"/rows/"+10;
        individualImpl.vipLogs(this, handler, url, what);


    }

    /**
     * Reads user_id and tel_code from the "login" preferences, wires the adapter and the list
     * listeners, then asks GETMOBILEIMEI for the current code under TEL_CODE. No records are
     * requested here; the first page loads only once that reply passes telCode.
     */
    void initViewAndData() {
        sp = getSharedPreferences("login",0);
        userId = sp.getString("user_id","");
        individualImpl = new IndividualImplement();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new MyOnClickListener());
        listView = (AutoListView) findViewById(R.id.listView);
        adapter = new MyVipRecordAdapter(this, items);
        tel_code = sp.getString("tel_code", "");
        adapter.setOnRenewListener(this);
        adapter.setUpgradeListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);

        homeImp = new HomeImplement();
        String url = HomeUrlPath.GETMOBILEIMEI;
        Map<String,String> map = new HashMap<String,String>();
        map.put("user_id",userId);
        homeImp.search(this,handler,url,map,TEL_CODE);
    }

    /**
     * Opens MyVipOpenActivity with the tapped row's level as the vip_level extra. The position
     * indexes items, the same list the adapter draws.
     */
    @Override
    public void onRenew(int position) {
        // MyVipOpenActivity's 续费 takes the price and end date from the server.
        String level = items.get(position).get("level");
        Intent intent = new Intent(this,MyVipOpenActivity.class);
        intent.putExtra("vip_level",level);
        startActivity(intent);

    }

    /**
     * Upgrade starts the same activity with the same vip_level extra as renew.
     */
    @Override
    public void onUpgrade(int position) {
        String level = items.get(position).get("level");
        Intent intent = new Intent(this,MyVipOpenActivity.class);
        intent.putExtra("vip_level",level);
        startActivity(intent);

    }

    /**
     * Closes the screen when the back arrow is tapped; clicks on any other view fall through.
     */
    class MyOnClickListener implements View.OnClickListener {
        String messageId;

        MyOnClickListener() {
        }

        MyOnClickListener(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    MyVipRecordActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

}
