/*
 * Shows the learning resources for the code returned by ScanMeanDailActivity.geteCode() and lets
 * the user open, collect or annotate each one. When the view is built it reads the login prefs,
 * creates the handler and asks the server for the device code. telCode then either loads the list
 * or broadcasts "com.telcodeFragment" and warns the user. onResume also reloads the list, and
 * every request reply comes back through the one handler, which dispatches on msg.what. Row taps
 * open a web page, a video player or an external viewer depending on the row's type, and collect
 * and note replies reload the list.
 */
package com.zallelin.Home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zallelin.Home.ScanDailAdapter.MyClickListener;
import com.zallelin.R;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码界面学习资源的fragment
 *
 */

public class ScanDailThreeFragment extends Fragment implements OnClickListener {
    private static final String TAG = "ScanDailOneFragment";
    private ListView mu1;
    private SharedPreferences sp;
    private HomeImplement homeImp;
    private ScanDailAdapter scanDailAdapter;
    private Handler handler;
    /**
     * Each request passes one of these codes with the handler, and handleMessage switches on
     * msg.what to pick the reply parser, so the values must stay distinct.
     */
    private static final int MSG_eCodeIndex = 8;// E码查询学习资源
    private final static int MSG_eCodeCollect = 9;// E码收藏学习资源

    private final static int TEL_CODE = 205;// 查询设备数

    private final static int MSG_geteCodeNote = 11;// 保存E码笔记
    private final static int MSG_eCodeNote = 10;// 获取笔记以便编辑
    private JSONObject object;
    /**
     * Rows of the current list, rebuilt by readbooklist on each successful load; row and icon
     * positions index into it, and it is null until the first load succeeds.
     */
    private ArrayList<Map<String, String>> eListcode;
    /**
     * Static, so it is shared by all instances; it is "" when no login is stored, which Collection
     * and Note check before sending.
     */
    private static String userId;
    private PopupWindow sharePopupWindow;
    private ImageView iv_close;
    private EditText et_beizhu;
    private Button bt_comment;
    /**
     * Entity whose note popup is open; set by Note and sent again when the note is submitted.
     */
    private String enoteId;
    private String e_book_id;
    private String e_title;
    private String catalog_name;
    private String homeUrls;
    private final static int MSG_eCodeResource2 = 12;// 调用视频接口
    private final static int MSG_eCodeResource3 = 13;// pdf阅读
    private String e_url;
    private String eCode;
    /**
     * Device code saved at login, compared with the server's value in telCode.
     */
    private String tel_code;
    /**
     * Callback handed to ScanDailAdapter for the note and collection icons inside a row, separate
     * from the whole-row click listener.
     */
    private MyClickListener mListener = new MyClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.iv_note:
                    // The tag stored on the icon under its own id is read as the row index into
                    // eListcode.
                    int origianPosition1 = (Integer) v.getTag(R.id.iv_note);
                    String book_id = eListcode.get(origianPosition1).get(
                            "entity_id");
                    Note(book_id);
                    break;
                case R.id.iv_collection:
                    int origianPosition2 = (Integer) v
                            .getTag(R.id.iv_collection);

                    String book_id1 = eListcode.get(origianPosition2).get(
                            "entity_id");
                    Collection(book_id1);
                    break;

            }
        }
    };

    /**
     * Requests the resource list for the current code, with userId, which may be "". The reply
     * reaches the MSG_eCodeIndex case, which parses it through readbooklist.
     */
    private void DownloadData() {
        Logger.e(TAG, "===========ScanMeanDailActivity.geteCode()============="
                + ScanMeanDailActivity.geteCode());
        // 更新数据
        homeImp = new HomeImplement();
        String url = HomeUrlPath.URL_eCodeSpecialResource;
        Map<String, String> params = new HashMap<String, String>();
        params.put("ecode", ScanMeanDailActivity.geteCode());
        params.put("type", "2");
        params.put("user_id", userId);
        homeImp.search(getActivity(), handler, url, params, MSG_eCodeIndex);
    }

    private void initHandler() {
        // Created inside onCreateView, so it is bound to the main thread and its cases may update
        // views and show toasts.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_eCodeIndex:
                        // A null reply is ignored, and a parse failure is only printed, so the
                        // previous list stays on screen.
                        if (null != msg.obj) {
                            try {
                                object = new JSONObject((String) msg.obj);
                                Logger.e(TAG,
                                        "===========object.length()============"
                                                + object.length());
                                readbooklist(object);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MSG_eCodeCollect:
                        // Collect replies and note-save replies share updateUserInfoResult, which
                        // reloads the list on success so the row flags refresh.
                        updateUserInfoResult((String) msg.obj);
                        break;
                    case MSG_eCodeNote:
                        ecodeNote((String) msg.obj);
                        break;
                    case MSG_geteCodeNote:
                        updateUserInfoResult((String) msg.obj);
                        break;
                    case MSG_eCodeResource2:
                        downloadVieoResult((String) msg.obj);
                        break;
                    case MSG_eCodeResource3:
                        downloadResult((String) msg.obj);
                        break;

                    case TEL_CODE:
                        // A null body skips the device check, and then this path never loads the
                        // list.
                        if (null != msg.obj) {
                            telCode((String) msg.obj);

                        }
                        break;

                }
            }
        };
    }

    private void initViews(View view) {
        sp = getActivity().getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // Returns "" when the user has not logged in; Collection and Note read this empty value as
        // logged out.
        userId = sp.getString("user_id", "");
        mu1 = (ListView) view.findViewById(R.id.mu1);
        mu1.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Dispatches on the row's type string: "0" or "1" open UrlWebActivity, "2" plays a
                // video, "3" opens a document, and any other value does nothing.
                String type = eListcode.get(position).get("type");
                Logger.e(TAG, "===========木=============" + type);
                if (type.equals("0")) {
                    Intent intent = new Intent(getActivity(),
                            UrlWebActivity.class);
                    intent.putExtra("title", eListcode.get(position).get(
                            "title"));
                    intent.putExtra("entity_id", eListcode.get(position).get(
                            "entity_id"));
                    intent.putExtra("is_note", eListcode.get(position).get(
                            "is_note"));
                    intent.putExtra("is_collect", eListcode.get(position).get(
                            "is_collect"));
                    startActivity(intent);

                } else

                    if (type.equals("1")) {
                        Logger.e(TAG, "===========木====11111111111111=========");
                        Intent intent = new Intent(getActivity(),
                                UrlWebActivity.class);
                        intent.putExtra("title", eListcode.get(position).get(
                                "title"));
                        intent.putExtra("entity_id", eListcode.get(position)
                                .get("entity_id"));
                        intent.putExtra("is_note", eListcode.get(position).get(
                                "is_note"));
                        intent.putExtra("is_collect", eListcode.get(position)
                                .get("is_collect"));
                        startActivity(intent);
                    } else
                        // 视频播放
                        if (type.equals("2")) {
                            Logger.e(TAG, "===========木==222222222222===========");
                            // Stored now because the video reply handler reads it later to title
                            // the player.
                            catalog_name = eListcode.get(position).get("title");
                            homeImp = new HomeImplement();
                            String url = HomeUrlPath.URL_eCodeResource;
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("id", eListcode.get(position).get(
                                    "entity_id"));
                            homeImp.search(getActivity(), handler, url, params,
                                    MSG_eCodeResource2);
                        } else

                            // pdf阅读
                            if (type.equals("3")) {
                                Logger.e(TAG, "===========木===3333333333333==========");
                                homeImp = new HomeImplement();
                                String url = HomeUrlPath.URL_eCodeResource;
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", eListcode.get(position)
                                        .get("entity_id"));
                                homeImp.search(getActivity(), handler, url,
                                        params, MSG_eCodeResource3);

                            }

            }
        });

        // Must run before the search below, because that call passes the handler; the row listener
        // above reads the handler only when a row is tapped.
        initHandler();
        // 查询设备数
        tel_code = sp.getString("tel_code", "");
        homeImp = new HomeImplement();
        String url = HomeUrlPath.GETMOBILEIMEI;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // Device check: telCode compares the server's code with tel_code and loads the list only
        // when they match.
        homeImp.search(getActivity(), handler, url, params, TEL_CODE);
    }

    /**
     * Builds a full-screen note editor each time it is called; str is the existing note text from
     * the server.
     */
    private void notePopupWindow(String str) {

        View popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.ecodenote_popo, null);

        iv_close = (ImageView) popView.findViewById(R.id.iv_close);
        et_beizhu = (EditText) popView.findViewById(R.id.et_beizhu);
        et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT);
        // The later call sets the multi-line text type. Together with top gravity and no
        // horizontal scrolling, long notes wrap inside the box.
        et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_beizhu.setGravity(Gravity.TOP);
        et_beizhu.setSingleLine(false);
        et_beizhu.setHorizontallyScrolling(false);
        bt_comment = (Button) popView.findViewById(R.id.bt_comment);
        iv_close.setOnClickListener(this);
        bt_comment.setOnClickListener(this);
        // An empty string leaves the box blank for a new note.
        if (!"".equals(str)) {
            et_beizhu.setText(str);
        }
        sharePopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        // 需要设置背景，点击外边才可消失
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (sharePopupWindow.isShowing() == false) {
            // mu1 only supplies the window token; the popup fills the screen from 0,0.
            sharePopupWindow.showAtLocation(mu1, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Copies five string fields of each "resource" element into a map. With two elements, for
     * example, the adapter gets two maps. A missing key or a missing "resource" array throws, and
     * the catch leaves eListcode and the adapter as they were.
     */
    private void readbooklist(JSONObject object) {
        try {
            if (null != object) {
                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                // 学习资源
                JSONArray int_book = object.getJSONArray("resource");
                for (int i = 0; i < int_book.length(); i++) {
                    JSONObject c = (JSONObject) int_book.get(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("entity_id", c.getString("entity_id"));
                    map.put("title", c.getString("title"));
                    map.put("type", c.getString("type"));
                    map.put("is_note", c.getString("is_note"));
                    map.put("is_collect", c.getString("is_collect"));
                    list.add(map);
                }
                // A new adapter is set on every load instead of updating the old one, which resets
                // the list to its top.
                eListcode = list;
                scanDailAdapter = new ScanDailAdapter(getActivity(), eListcode, mListener);
                mu1.setAdapter(scanDailAdapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the server's "code" with the stored tel_code. For example, stored "abc" and server
     * "abc" load the list, and server "" also loads it. Server "xyz" sends the
     * "com.telcodeFragment" broadcast and shows the logged-in-elsewhere toast without loading.
     */
    private void telCode(String str) {
        try {
            Logger.e(TAG, "===========object============" + str);

            JSONObject object = new JSONObject(str);

            String code = (String) object.get("code");

            if (code.equals(tel_code) || code.equals("")) {

                DownloadData();

            } else {
                // 给主界面发送广播
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                // getActivity() is null once the fragment is detached, so the broadcast and toast
                // are skipped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录",
                        Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏
     */

    public void Collection(String book_id) {
        if (!"".equals(userId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", book_id);
            params.put("user_id", userId);
            // Reuses the homeImp created by the last load or row tap.
            homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeCollect,
                    params, MSG_eCodeCollect);
        } else {
            Toast.makeText(getActivity(), "登录后才能收藏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 笔记
     */

    public void Note(String book_id) {
        if (!"".equals(userId)) {
            Logger.e(TAG, "===========id============" + book_id);
            // Remembered so the submit button in the popup sends the note for the same entity.
            enoteId = book_id;
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", book_id);
            params.put("user_id", userId);
            homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote,
                    params, MSG_eCodeNote);
        } else {
            Toast.makeText(getActivity(), "登录后才能编辑", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the returned "url" with a system view intent only when status is 1; any other status
     * does nothing visible.
     */
    void downloadResult(String info) {
        try {
            JSONObject object = new JSONObject(info);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("url");
            if (status == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(msg);
                intent.setData(content_url);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1, starts ECodeMediaPlayPage with the returned video_id and the catalog_name saved
     * at tap time; otherwise shows the server's "error" text.
     */
    void downloadVieoResult(String info) {
        try {
            JSONObject object = new JSONObject(info);
            Integer status = (Integer) object.get("status");

            if (status == 1) {
                String msg = (String) object.get("video_id");
                Intent intent = new Intent(getActivity(), ECodeMediaPlayPage.class);
                intent.putExtra("video_id", msg);
                intent.putExtra("catalog_name", catalog_name);
                getActivity().startActivity(intent);

            } else {
                String msg = (String) object.get("error");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1, opens the editor filled with the note text in "msg"; other statuses open
     * nothing.
     */
    void ecodeNote(String info) {
        try {
            JSONObject object = new JSONObject(info);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");
            if (status == 1) {
                notePopupWindow(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the popup's close icon and submit button register this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭笔记
            case R.id.iv_close:
                onSharePressBack();
                break;
            // 提交笔记内容
            case R.id.bt_comment:
                // Sends the text under the same note URL with a content field; the popup closes at
                // once, and the reply arrives later under MSG_geteCodeNote.
                String str = et_beizhu.getText().toString();
                Log.e("toa", "---" + str);
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", enoteId);
                params.put("user_id", userId);
                params.put("content", str);
                homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote,
                        params, MSG_geteCodeNote);
                onSharePressBack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scandailtwo_fragment, container,
                false);
        // initViews sets up the list, handler and device check before the view is returned.
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment resumes, so changes made in the opened pages
        // show on return. On first display this runs alongside the load started by the device
        // check.
        DownloadData();

    }

	/**
     * popupwindow关闭
     */
    public boolean onSharePressBack() {
        // Returns true only when a visible popup was closed, so a caller handling back can tell
        // whether the press was used.
        if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
            return true;

        } else {
            return false;
        }
    }

    /**
     * Shows the server's "msg" whatever the status; status 1 also reloads the list so the collect
     * and note flags match the server.
     */
    void updateUserInfoResult(String info) {
        try {
            JSONObject object = new JSONObject(info);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");

            if (status == 1) {
                DownloadData();

            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
