/*
 * Shows the detail of one message and marks it read on the server. onCreate first sends the user
 * id to the GETMOBILEIMEI endpoint, and mHandler routes each reply by its what code. If that
 * reply's code matches the stored tel_code, the detail is requested. The detail reply fills the
 * views and, for an unread message, starts the set-read request. Leaving through the back icon or
 * the back key returns the list position and the read flag to the caller.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Community.PostDetailActivity;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network reply comes back to mHandler, so all view and field updates after onCreate happen
 * in handleMessage and the methods it calls.
 */
public class MyMessageDetailActivity extends Activity implements View.OnClickListener {

    private IndividualInterface individualImpl;
    private static final String TAG = "MyMessageDetailActivity";
    private SharedPreferences sp;
    private String userId;
    private static final int MESSAGE_DETAIL = 101;
    // 标记为已读
    private static final int FLAG_HAVE_READ = 102;
    private String messageId;
    // 是否已读，1为未读
    private String isRead;
    private HomeImplement homeImp;
    private String tel_code;
    private static final int TEL_CODE = 205;

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_date_line;
    private TextView tv_url;
    private ImageView iv_back;

    private LinearLayout ll_url;
    /**
     * Position of this message in the caller's list, handed back unchanged so the caller can
     * update that row.
     */
    private int position;
    /**
     * Starts as "0", so the content text is not clickable until a detail reply gives a nonzero
     * post_id.
     */
    private String post_id = "0";

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TEL_CODE:
                    if (msg.obj != null) {
                        telCode((String) msg.obj);
                    }
                    break;
                case MESSAGE_DETAIL:
                    if (msg.obj != null) {
                        messageDetailResult((String) msg.obj);
                    }
                    break;

                case FLAG_HAVE_READ:
                    if (msg.obj != null) {
                        resultFlagHaveRead((String) msg.obj);
                    }
                    break;

                default:
                    break;
            }
            // Replies with a null obj are dropped without any message to the user.
            super.handleMessage(msg);
        }

    };

    private void telCode(String str) {
        try {
            Logger.e(TAG, "===========object============" + str);
            JSONObject object0 = new JSONObject(str);
            String state = (String) object0.get("code");
            // An empty code also passes, for example stored "abc" with reply "abc" or "" requests
            // the detail, while reply "xyz" sends the com.telcodeFragment broadcast instead and
            // nothing is loaded.
            if (state.equals(tel_code) || state.equals("")) {
                requestMessageDetail();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                sendBroadcast(intent);
                Toast.makeText(MyMessageDetailActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initData() {

        sp = getSharedPreferences("login", MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        // The launching intent must carry a String message_id and an Integer position; without
        // extras getExtras returns null and this line throws, and a missing position fails when
        // unboxed.
        messageId = (String) getIntent().getExtras().get("message_id");
        position = (Integer) getIntent().getExtras().get("position");

        individualImpl = new IndividualImplement();
        homeImp = new HomeImplement();

        tel_code = sp.getString("tel_code", "");
        String urlString = HomeUrlPath.GETMOBILEIMEI;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // Only this check is started here; requestMessageDetail runs later from telCode, so no
        // detail is fetched unless the check reply arrives and passes.
        homeImp.search(MyMessageDetailActivity.this, mHandler, urlString, params, TEL_CODE);
    }

    /**
     * Called after initData has started the request, so the views below must be set before any
     * reply reaches the handler methods that use them.
     */
    void initViews() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setOnClickListener(this);
        tv_date_line = (TextView) findViewById(R.id.tv_date_line);
        tv_url = (TextView) findViewById(R.id.tv_url);
        ll_url = (LinearLayout) findViewById(R.id.ll_url);
        iv_back.setOnClickListener(this);
    }

    void messageDetailResult(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONObject result = (JSONObject) jsonObject.get("result");
            // status is read as an Integer, and only 1 counts as success; any other value shows
            // the failure toast and leaves the views empty.
            int status = (Integer) result.get("status");
            if (status == 1) {
                JSONObject data1 = (JSONObject) result.get("data");
                isRead = (String) data1.get("new");
                // 跳转地址
                String url = (String) data1.get("url");

                // 消息标题
                String title = (String) data1.get("title");
                tv_title.setText(title);

                // 消息内容
                String content = (String) data1.get("content");
                tv_content.setText(content);

                // 消息时间
                String dateLine = (String) data1.get("dateline");
                tv_date_line.setText(dateLine);

                // 为0时不跳转页面	 post_id
                post_id = (String) data1.get("post_id");
                // The same three-way test is repeated in onClick, so the blue text and the
                // tap-through to PostDetailActivity always agree.
                if (!"0".equals(post_id) && post_id != null && !"".equals(post_id)) {
                    tv_content.setTextColor(0xff07a6e6);
                }

                if (!(url == null) && !"".equals(url)) {
                    ll_url.setVisibility(View.VISIBLE);
                    // The url is wrapped in an anchor and LinkMovementMethod makes it tappable;
                    // without the movement method the link would show but not open.
                    String str = "<a href='" + url + "'>查看链接</a>";
                    Spanned result1 = Html.fromHtml(str);
                    tv_url.setText(result1);
                    tv_url.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // 仅对未读消息进行标记
                if ("1".equals(isRead)) {
                    requestFlagHaveRead(messageId);
                }

            } else {
                Toast.makeText(this, "获取详细失败", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "json转换数据失败");
        }
    }

    /**
     * The back icon sets the same result as the back key in onKeyDown, so the caller gets position
     * and is_read either way.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                Intent intent1 = new Intent();
                intent1.putExtra("position", position);
                intent1.putExtra("is_read", isRead);
                setResult(RESULT_OK, intent1);
                finish();
                break;

            case R.id.tv_content:
                if (!"0".equals(post_id) && post_id != null && !"".equals(post_id)) {
                    Intent intent = new Intent(this, PostDetailActivity.class);
                    intent.putExtra("entity_id", post_id);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_detail);

        initData();
        initViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of the back key sets the result, so the caller sees RESULT_OK with
        // position and is_read rather than a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent1 = new Intent();
            intent1.putExtra("position", position);
            intent1.putExtra("is_read", isRead);
            setResult(RESULT_OK, intent1);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 标为已读
     */
    void requestFlagHaveRead(String urlString) {

        urlString = IndividualUrlPath.MESSAGE_SET_READ_STATUS_URL + "message_id/" + urlString;

        individualImpl.setMessageReadStatus(MyMessageDetailActivity.this, mHandler, urlString, FLAG_HAVE_READ);
    }

    /**
     * 消息详细
     */
    void requestMessageDetail() {

        // For message 42 and user 7 this appends "message_id/42/user_id/7" to the detail base
        // path.
        String urlString = IndividualUrlPath.MESSAGE_DETAIL_URL + "message_id/" + messageId + "/user_id/" + userId;

        individualImpl.messageDetail(MyMessageDetailActivity.this, mHandler, urlString, MESSAGE_DETAIL);

    }

    /**
     * 标志为已读的结果
     */
    void resultFlagHaveRead(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONObject object2 = (JSONObject) object.get("result");
            int status = (Integer) object2.get("status");
            if (status == 1) {
                Log.d(TAG, "标志为已读成功");
            } else {
                Toast.makeText(this, "标为已读失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
