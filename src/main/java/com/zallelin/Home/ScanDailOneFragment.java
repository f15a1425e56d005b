/*
 * Shows the details of a scanned code: the resources it links to, plus collect and note actions on
 * each resource. onCreateView calls initViews, which requests a login code from the server. Only
 * when that code matches the stored one, or is empty, does DownloadData request the code's index;
 * readbooklist then fills the title, the intro text and the resource list. Every request passes
 * the same handler and its own message code to HomeImplement.search, and handleMessage dispatches
 * the reply on msg.what. The fragment's fields carry shared state between a request and its reply,
 * such as the list rows, the note id and the clicked video's title.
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
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerel.ecode.FileUtil;
import com.zallelin.R;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanDailOneFragment extends Fragment implements View.OnClickListener {

    /**
     * Created by initHandler and passed into every request, so it must exist before the first
     * search call; initViews creates it just before sending the TEL_CODE request.
     */
    private Handler handler;
    public static int arg = 0;
    /**
     * Message code for the reply to the login-code check, which is handled by telCode.
     */
    private static final int TEL_CODE = 205;
    private JSONObject object;
    private ExplosiveListView mu1;
    private ImageView iv_close, iv_more;
    private LinearLayout ll_more;
    private TextView tv_title, tv_count, tv_countxianshi, tv_more;
    private EditText et_beizhu;
    private Button bt_comment;
    private ScanDailAdapter scanDailAdapter;
    private SharedPreferences sp;
    /**
     * Read from the "login" preferences in initViews; it is an empty string when no user is
     * stored, and Collection and Note test for that to require login.
     */
    private static String userId;
    private HomeImplement homeImp;
    /**
     * One map per resource, built by readbooklist; list positions and the row tags read by
     * mListener index into it.
     */
    private ArrayList<java.util.Map<String, String>> eListcode;
    /**
     * enoteId keeps the resource id between the Note request and the later bt_comment submit;
     * catalog_name keeps the clicked video's title until its resource reply arrives.
     */
    private String tel_code, eCode, e_title, e_count, catalog_name, enoteId;
    private static final String TAG = "ScanDailOneFragment";
    private static final int MSG_geteCodeNote = 11;//请求编辑内容
    /**
     * These codes are the msg.what values handled in handleMessage, one per request type, so
     * replies that share the single handler can be told apart.
     */
    private static final int MSG_eCodeNote = 10;
    private static final int MSG_eCodeCollect = 9;
    private static final int MSG_eCodeIndex = 8;
    private static final int MSG_eCodeResource2 = 12;
    private static final int MSG_eCodeResource3 = 13;
    /**
     * The note editor popup, built in notePopupWindow and closed by onSharePressBack.
     */
    private PopupWindow sharePopupWindow;
    /**
     * Makes the line-count adjustment posted in readbooklist run only once; it stays false
     * afterwards, so reloads after a collect or note keep the first max-lines setting.
     */
    private Boolean flag = true;
    private String homeUrls;



    /**
     * Sets HomeUrlPath.falg, then requests the index for the code from ScanMeanDailActivity
     * together with userId; the reply arrives as MSG_eCodeIndex. It is called after a good
     * login-code check and after each successful collect or note update.
     */
    private void DownloadData() {
        HomeUrlPath.falg=true;
        Logger.e(TAG, "===========ScanMeanDailActivity.geteCode()=============" + ScanMeanDailActivity.geteCode());
        // Replaces homeImp, which Collection, Note and the note submit then reuse.
        homeImp = new HomeImplement();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ecode", ScanMeanDailActivity.geteCode());
        params.put("user_id", userId);
        homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeIndex, params, MSG_eCodeIndex);

    }

    private void initHandler() {
        // A Handler built without a Looper binds to the creating thread's Looper; initViews runs
        // from onCreateView on the main thread, so handleMessage may update views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_eCodeIndex:
                        if (msg.obj != null) {
                            try {
                                object = new JSONObject((String) msg.obj);

                                // A reply with more than one key counts as the index data; a
                                // single-key reply such as {"error": "..."} takes the else branch
                                // and is read as an error.
                                if (object.length() > 1) {
                                    readbooklist(object);

                                } else {
                                    // getActivity is null once the fragment is detached; break
                                    // leaves the switch and skips the toast and the restart.
                                    if (getActivity() == null) {
                                        break;
                                    }
                                    e_title = (String) object.get("error");
                                    Toast.makeText(getActivity(), e_title, Toast.LENGTH_SHORT).show();
                                    // Closes the open scan page and starts a fresh
                                    // ScanPageActivity with the save path and content type, then
                                    // finishes this activity, so the user returns to scanning.
                                    ScanPageActivity.finishActivity();
                                    Intent intent = new Intent(getActivity(),
                                            ScanPageActivity.class);
                                    intent.putExtra("outputFilePath",
                                            FileUtil.getSaveFile(getActivity()).getAbsolutePath()); // 文件保存路径
                                    intent.putExtra("contentType",
                                            "IDCardBack");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        break;

                    case MSG_eCodeCollect:
                        String backValue = (String) msg.obj;
                        updateUserInfoResult(backValue);//使用收藏与使用编辑都是同一个解析

                        break;
                    case MSG_eCodeNote:
                        String backValue2 = (String) msg.obj;
                        ecodeNote(backValue2);//获取编辑的内容

                        break;
                    case MSG_geteCodeNote:
                        String backValue3 = (String) msg.obj;
                        updateUserInfoResult(backValue3);//使用编辑后 调用方法　
                        break;
                    case MSG_eCodeResource2:
                        String backValue5 = (String) msg.obj;

                        downloadVieoResult(backValue5);//下载视频
                        break;
                    case MSG_eCodeResource3:
                        String backValue6 = (String) msg.obj;

                        downloadResult(backValue6);
                        break;
                    // A null reply is ignored, so in that case the index is never loaded.
                    case TEL_CODE:

                        if (msg.obj != null) {
                            telCode((String) msg.obj);
                            break;
                        }
                        break;

                }

            }

        };
    }

    private void initViews(View v) {
        mu1 = (ExplosiveListView) v.findViewById(R.id.mu1);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_count = (TextView) v.findViewById(R.id.tv_count);
        tv_countxianshi = (TextView) v.findViewById(R.id.tv_countxianshi);
        tv_more = (TextView) v.findViewById(R.id.tv_more);
        ll_more = (LinearLayout) v.findViewById(R.id.ll_more);
        iv_more = (ImageView) v.findViewById(R.id.iv_more);
        ll_more.setOnClickListener(this);
        // The same "login" preferences supply both userId and tel_code.
        sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");

        mu1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Types "0" and "1" both open UrlWebActivity with the same extras, "2" requests
                // the video resource, "3" requests a resource to open by URL, and any other type
                // does nothing.
                String type = eListcode.get(position).get("type");
                if (type.equals("0")) {//ＵＲ　　ｌ,　资料
                    Intent it = new Intent(getActivity(), UrlWebActivity.class);
                    it.putExtra("title", eListcode.get(position).get("title"));
                    it.putExtra("entity_id", eListcode.get(position).get("entity_id"));
                    it.putExtra("is_note", eListcode.get(position).get("is_note"));
                    it.putExtra("is_collect", eListcode.get(position).get("is_collect"));
                    startActivity(it);

                } else if (type.equals("1")) {

                    Intent it = new Intent(getActivity(), UrlWebActivity.class);
                    it.putExtra("title", eListcode.get(position).get("title"));
                    it.putExtra("entity_id", eListcode.get(position).get("entity_id"));
                    it.putExtra("is_note", eListcode.get(position).get("is_note"));
                    it.putExtra("is_collect", eListcode.get(position).get("is_collect"));
                    startActivity(it);


                } else if (type.equals("2")) {//视频
                    // Saved now because downloadVieoResult reads it when it launches the player
                    // later.
                    catalog_name = eListcode.get(position).get("title");
                    homeImp = new HomeImplement();
                    String url2 = HomeUrlPath.URL_eCodeResource;

                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("id", eListcode.get(position).get("entity_id"));

                    homeImp.search(getActivity(), handler, url2, params2, MSG_eCodeResource2);

                } else if (type.equals("3")) {
                    homeImp = new HomeImplement();
                    String url3 = HomeUrlPath.URL_eCodeResource;

                    Map<String, String> params3 = new HashMap<String, String>();
                    params3.put("id", eListcode.get(position).get("entity_id"));

                    homeImp.search(getActivity(), handler, url3, params3, MSG_eCodeResource3);

                }


            }
        });
        initHandler();
        // The stored code that telCode compares with the code the server returns.
        tel_code = sp.getString("tel_code", "");

        homeImp = new HomeImplement();
        String url = HomeUrlPath.GETMOBILEIMEI;


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        homeImp.search(getActivity(), handler, url, params, TEL_CODE);
    }

    /**
     * Compares the width of the text measured on one line with the content width, which is the
     * view width minus its left and right padding. For example, a width of 300 with padding 10 and
     * 10 gives 280, so text measuring 290 px returns true. Line wrapping is not considered, and
     * before layout getWidth is 0, so any text with a positive width counts as overflowing.
     */
    public static boolean isOverFlowed(TextView textView) {
        TextPaint paint = textView.getPaint();
        int view_width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        String view_text = textView.getText().toString();
        float text_width = paint.measureText(view_text);
        if (text_width > view_width) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a full-screen popup holding a multi-line note editor, filled in advance with msg when
     * msg is not empty; its close and submit buttons are handled by this fragment's onClick.
     */
    private void notePopupWindow(String msg) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View selector = inflater.inflate(R.layout.ecodenote_popo, null);

        iv_close = (ImageView) selector.findViewById(R.id.iv_close);

        et_beizhu = (EditText) selector.findViewById(R.id.et_beizhu);
        et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT);
        // This call replaces the previous input type, so the editor ends up as multi-line text.
        et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // 文本从顶部开始显示
        et_beizhu.setGravity(Gravity.TOP);
        // 设置为多行文本输入框
        et_beizhu.setSingleLine(false);
        // 必须设置这个属性为False，如果是true，文本框只显示一行，多余的文本是可以左右滑动的。。
        et_beizhu.setHorizontallyScrolling(false);
        bt_comment = (Button) selector.findViewById(R.id.bt_comment);
        iv_close.setOnClickListener(this);
        bt_comment.setOnClickListener(this);
        if(!"".equals(msg)){
            et_beizhu.setText(msg);
        }
        sharePopupWindow = new PopupWindow(selector, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        sharePopupWindow.setOutsideTouchable(true);
        // Focusable lets the EditText inside the popup take keyboard input.
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        if (!sharePopupWindow.isShowing()) {
            // mu1 only provides the window to show in; Gravity.TOP with zero offsets places the
            // popup at the top of that window.
            sharePopupWindow.showAtLocation(mu1, Gravity.TOP, 0, 0);
        }

    }

    // easybook列表
    private void readbooklist(JSONObject object) {
        try {
            if (object != null) {
                // A new list on every call, so a reload replaces the old rows instead of adding to
                // them.
                eListcode = new ArrayList<Map<String, String>>();
                JSONObject introduce = (JSONObject) object.get("introduce");
                e_title = (String) introduce.get("title");
                tv_title.setText(e_title);
                e_count = (String) introduce.get("introduce");
                tv_countxianshi.setText(e_count);
                tv_count.setText(e_count);

                // Posting defers the check until after layout, because getLineCount reflects
                // wrapped lines only once the view has been laid out. For example, 8 lines shows
                // ll_more and caps the view at 5 lines, while 3 lines hides ll_more and sets max
                // lines to 3.
                tv_count.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger.e(TAG, "行数：" + tv_count.getLineCount());

                        int txtPart = tv_count.getLineCount();
                        Logger.e(TAG, "===========txtPart============" + txtPart);

                        if (txtPart > 5 && flag) {
                            ll_more.setVisibility(View.VISIBLE);
                            tv_count.setMaxLines(5);
                            flag = false;
                        } else if (txtPart <= 5 && flag) {
                            ll_more.setVisibility(View.GONE);
                            tv_count.setMaxLines(txtPart);
                            flag = false;
                        }

                    }
                });
                // If "resource" is missing, the outer catch runs, and the list keeps no rows and
                // gets no adapter.
                JSONArray jsonArr = object.getJSONArray("resource");

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject elearnBook = (JSONObject) jsonArr.get(i);
                    // 展开显示的信息项
                    Map<String, String> testApptMap = new HashMap<String, String>();
                    // Each entry is parsed in its own try block. An entry missing any field is
                    // skipped, because add comes last, and the other entries are still listed.
                    try {
                        testApptMap.put("entity_id", elearnBook.getString("entity_id"));
                        testApptMap.put("title", elearnBook.getString("title"));
                        testApptMap.put("type", elearnBook.getString("type"));
                        testApptMap.put("is_note", elearnBook.getString("is_note"));
                        testApptMap.put("is_collect", elearnBook.getString("is_collect"));
                        eListcode.add(testApptMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter receives mListener, so the note and collection icons in each row
                // call back into this fragment.
                scanDailAdapter = new ScanDailAdapter(getActivity(), eListcode, mListener);
                mu1.setAdapter(scanDailAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For example, with stored "abc", a server code of "abc" or "" loads the index, while "xyz"
     * sends the "com.telcodeFragment" broadcast and a toast saying the account is logged in
     * elsewhere.
     */
    private void telCode(String string) {
        try {
            Logger.e(TAG, "===========object============" + string);
            JSONObject obj = new JSONObject(string);
            String code = (String) obj.get("code");
            if (code.equals(tel_code) || code.equals("")) {
                DownloadData();
            } else {//退出登陆
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                // Stops before the broadcast and toast if the fragment is already detached.
                if (getActivity() == null) {
                    return;
                }
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The row index comes from the clicked view's tag, stored under that same view's id; the
     * position argument is not read.
     */
    private ScanDailAdapter.MyClickListener mListener = new ScanDailAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.iv_note:
                    int tag = (int) v.getTag(R.id.iv_note);

                    Note(eListcode.get(tag).get("entity_id"));

                    break;
                case R.id.iv_collection:

                    int tag2 = (int) v.getTag(R.id.iv_collection);

                    Collection(eListcode.get(tag2).get("entity_id"));
                    break;
            }

        }
    };

    /**
     * Requires a logged-in user. The reply comes back as MSG_eCodeCollect and goes to
     * updateUserInfoResult, which reloads the list on success.
     */
    public void Collection(String id) {
        if (!"".equals(userId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("user_id", userId);
            homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeCollect, params, MSG_eCodeCollect);

        } else {
            Toast.makeText(getActivity(), "登录后才能收藏", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Stores the id for the later submit from the popup; the reply comes back as MSG_eCodeNote and
     * goes to ecodeNote, which opens the editor.
     */
    public void Note(String id) {
        if (!"".equals(userId)) {
            Logger.e(TAG, "===========id============" + id);
            enoteId = id;
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("user_id", userId);
            homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote, params, MSG_eCodeNote);

        } else {
            Toast.makeText(getActivity(), "登录后才能编辑", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * On status 1, opens the returned url with ACTION_VIEW and lets the system choose an app. The
     * url is read before status is checked, so a reply without "url" ends in the catch whatever
     * its status.
     */
    void downloadResult(String backValue) {
        try {
            JSONObject jobj = new JSONObject(backValue);
            Integer status = (Integer) jobj.get("status");
            String url = (String) jobj.get("url");
            if (status == 1) {//下载成功
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);



            }

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    /**
     * On status 1, opens ECodeMediaPlayPage with video_id and the title saved in catalog_name; on
     * any other status, shows the server's error text.
     */
    void downloadVieoResult(String backValue) {
        try {
            JSONObject jobj = new JSONObject(backValue);
            Integer status = (Integer) jobj.get("status");
            if (status == 1) {//下载成功
                String video_id = (String) jobj.get("video_id");

                Intent intent = new Intent(getActivity(),ECodeMediaPlayPage.class);
                intent.putExtra("video_id",video_id);
                intent.putExtra("catalog_name",catalog_name);
                getActivity().startActivity(intent);

            } else {//下载失败

                String error = (String) jobj.get("error");
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    /**
     * On status 1, opens the note popup with the existing note text; on any other status, nothing
     * happens.
     */
    void ecodeNote(String backValue) {
        try {
            JSONObject jobj = new JSONObject(backValue);
            Integer status = (Integer) jobj.get("status");
            String msg = (String) jobj.get("msg");
            if (status == 1) {
                notePopupWindow(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onSharePressBack();
                break;
            case R.id.bt_comment:
                // Sends the edited text for enoteId; the reply comes back as MSG_geteCodeNote. The
                // popup closes at once rather than waiting for that reply.
                String comment = et_beizhu.getText().toString();
                Log.e("toa", "---"+comment);
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", enoteId);
                params.put("user_id", userId);
                params.put("content", comment);
                homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote, params, MSG_geteCodeNote);
                onSharePressBack();
                break;
            // Opens the first row, index 0, so it relies on eListcode holding at least one entry.
            case R.id.ll_more:
                Intent intent = new Intent(getActivity(),UrlWebActivity.class);
                intent.putExtra("title", eListcode.get(0).get("title"));
                intent.putExtra("entity_id", eListcode.get(0).get("entity_id"));
                intent.putExtra("is_note", eListcode.get(0).get("is_note"));
                intent.putExtra("is_collect", eListcode.get(0).get("is_collect"));
                startActivity(intent);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.scandailone_fragment, container, false);
        initViews(v);
        return v;
    }

    /**
     * Returns true only when the popup was showing and has now been dismissed, otherwise false.
     */
    public boolean onSharePressBack() {
        if (null != sharePopupWindow && sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
            return true;
        }
        return false;
    }
    /**
     * Shared by the collect reply and the note-submit reply. Status 1 calls DownloadData so the
     * rows reload with fresh is_note and is_collect values, and the server's msg is shown whether
     * or not the update succeeded.
     */
    void updateUserInfoResult(String backValue) {
        try {
            JSONObject jobj = new JSONObject(backValue);
            Integer status = (Integer) jobj.get("status");
            String msg = (String) jobj.get("msg");
            if (status == 1) {
                DownloadData();

            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
