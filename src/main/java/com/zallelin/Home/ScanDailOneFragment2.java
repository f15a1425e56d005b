/*
 * Shows the details of a scanned e-code: its title, its introduction text and a list of resources
 * that the user can open, collect or annotate. When a user id is stored, creation first asks the
 * server for the account's current unique code. Only when that code matches the stored tel_code,
 * or is empty, does DownloadData fetch the e-code index; otherwise a "com.telcodeFragment"
 * broadcast is sent. Every request goes through HomeImplement.search with the one handler, and
 * each reply comes back as a Message whose what value picks its parser. Successful collect and
 * note replies call DownloadData again, rebuilding the list from the server.
 */
package com.zallelin.Home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
import com.zallelin.util.Logger;
import com.zallelin.util.URL_Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanDailOneFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it and each initViews overwrites it from the "login"
     * preferences; an empty string means no logged-in user.
     */
    private static String userId;
    private static final String TAG = "ScanDailOneFragment";
    private EditText et_beizhu;
    public static int arg = 0;
    /**
     * Message codes passed to HomeImplement.search and echoed back in msg.what, so handleMessage
     * can tell which request a reply answers.
     */
    private static final int TEL_CODE = 205;
    private Handler handler;
    private static final int MSG_eCodeIndex = 8;
    private static final int MSG_eCodeCollect = 9;
    private static final int MSG_eCodeNote = 10;
    private static final int MSG_geteCodeNote = 11;
    private static final int MSG_eCodeResource2 = 12;
    private static final int MSG_eCodeResource3 = 13;
    private Button bt_comment;
    private String enoteId;
    private PopupWindow sharePopupWindow;
    private ImageView iv_close;
    /**
     * Makes the line-count check in readbooklist run only once, so reloads after collect or note
     * keep the first maxLines setting.
     */
    private Boolean flag = true;
    private HomeImplement homeImp;
    private ArrayList<Map<String, String>> eListcode;
    private ExplosiveListView mu1;
    private String eCode;
    private SharedPreferences sp;
    private String tel_code;
    private String e_title;
    private String e_count;
    private JSONObject object;
    private TextView tv_title;
    private TextView tv_count;
    private String homeUrls;
    /**
     * Title of the last item clicked with type "2", later passed to the video page by
     * downloadVieoResult.
     */
    private String catalog_name;
    private TextView tv_countxianshi;
    private ScanDailAdapter scanDailAdapter;
    private TextView tv_more;
    private LinearLayout ll_more;
    private ImageView iv_more;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scandailone_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mu1 = (ExplosiveListView) view.findViewById(R.id.mu1);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_countxianshi = (TextView) view.findViewById(R.id.tv_countxianshi);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
        iv_more = (ImageView) view.findViewById(R.id.iv_more);
        ll_more.setOnClickListener(this);
        sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        mu1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type "0" and type "1" both open UrlWebActivity with the same extras; "2"
                // requests the resource and plays it as video; "3" requests the resource URL and
                // opens it; any other type does nothing.
                String etype = eListcode.get(position).get("type");
                if (etype.equals("0")) {
                    Intent intent = new Intent(getActivity(), UrlWebActivity.class);
                    intent.putExtra("title", eListcode.get(position).get("title"));
                    intent.putExtra("entity_id", eListcode.get(position).get("entity_id"));
                    intent.putExtra("is_note", eListcode.get(position).get("is_note"));
                    intent.putExtra("is_collect", eListcode.get(position).get("is_collect"));
                    startActivity(intent);
                } else if (etype.equals("1")) {
                    Intent intent = new Intent(getActivity(), UrlWebActivity.class);
                    intent.putExtra("title", eListcode.get(position).get("title"));
                    intent.putExtra("entity_id", eListcode.get(position).get("entity_id"));
                    intent.putExtra("is_note", eListcode.get(position).get("is_note"));
                    intent.putExtra("is_collect", eListcode.get(position).get("is_collect"));
                    startActivity(intent);
                } else if (etype.equals("2")) {
                    catalog_name = eListcode.get(position).get("title");
                    homeImp = new HomeImplement();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", eListcode.get(position).get("entity_id"));
                    homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeResource, map, MSG_eCodeResource2);
                } else if (etype.equals("3")) {
                    homeImp = new HomeImplement();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", eListcode.get(position).get("entity_id"));
                    homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeResource, map, MSG_eCodeResource3);
                }
            }
        });

        // The handler must exist before the request below, since search receives the handler field
        // as an argument; the item listener reads the field only at click time.
        initHandler();
        if (!"".equals(userId)) {
            // Stored code for this device, compared in telCode with the code the server returns.
            tel_code = sp.getString("tel_code", "");
            homeImp = new HomeImplement();
            String url = HomeUrlPath.GETUSERUNIQID;
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_id", userId);
            map.put("token", URL_Path.KEY);
            map.put("uniqid", tel_code);
            homeImp.search(getActivity(), handler, url, map, TEL_CODE);
        }
    }

    private void DownloadData() {
        HomeUrlPath.falg = true;
        // The e-code to load is read from ScanMeanDailActivity2 rather than from this fragment's
        // own eCode field.
        Logger.e(TAG, "===========ScanMeanDailActivity.geteCode()=============" + ScanMeanDailActivity2.geteCode());
        homeImp = new HomeImplement();
        Map<String, String> map = new HashMap<>();
        map.put("ecode", ScanMeanDailActivity2.geteCode());
        map.put("user_id", userId);
        map.put("token", URL_Path.KEY);
        map.put("uniqid", sp.getString("tel_code", ""));
        // The reply arrives as MSG_eCodeIndex and is parsed in readbooklist.
        homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeIndex, map, MSG_eCodeIndex);

    }

    /**
     * Sends a collect request for one resource id; the reply goes to updateUserInfoResult, which
     * reloads the list on success. Without a user id it only shows a login prompt.
     */
    public void Collection(String id) {
        if (!"".equals(userId)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("user_id", userId);
            map.put("token", URL_Path.KEY);
            map.put("uniqid", sp.getString("tel_code", ""));
            homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeCollect, map, MSG_eCodeCollect);
        } else {
            Toast.makeText(getActivity(), "登录后才能收藏", Toast.LENGTH_SHORT).show();
        }

    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_eCodeIndex:
                        if (null != msg.obj) {
                            try {
                                object = new JSONObject((String) msg.obj);
                                // A reply with a single key is treated as an error, and its
                                // "error" value is shown; a reply with more keys is parsed as the
                                // e-code index.
                                if (object.length() > 1) {
                                    readbooklist(object);
                                } else {
                                    e_title = (String) object.get("error");
                                    Toast.makeText(getActivity(), e_title, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    case MSG_eCodeCollect:
                        updateUserInfoResult((String) msg.obj);
                        break;
                    case MSG_eCodeNote:
                        ecodeNote((String) msg.obj);
                        break;
                    // Replies to collect and to note submission share updateUserInfoResult.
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
                        if (null != msg.obj) {
                            telCode((String) msg.obj);
                        }
                        break;
                    default:
                        break;
                }

            }

        };
    }

    private void telCode(String jsonStr) {
        try {
            Logger.e(TAG, "===========object============" + jsonStr);
            JSONObject resultObj = new JSONObject(jsonStr);
            String message = (String) resultObj.get("code");
            // An empty server code is accepted like a match, so the index loads in both cases.
            if (message.equals(tel_code) || message.equals("")) {
                DownloadData();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server for the existing note on a resource and keeps the id in enoteId, which the
     * submit button in the popup needs later.
     */
    public void Note(String id) {
        if (!"".equals(userId)) {
            Logger.e(TAG, "===========id============" + id);
            enoteId = id;
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("user_id", userId);
            map.put("token", URL_Path.KEY);
            map.put("uniqid", sp.getString("tel_code", ""));
            homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote, map, MSG_eCodeNote);
        } else {
            Toast.makeText(getActivity(), "登录后才能编辑", Toast.LENGTH_SHORT).show();
        }

    }

    void ecodeNote(String jsonStr) {
        try {
            JSONObject resultObj = new JSONObject(jsonStr);
            Integer status = (Integer) resultObj.get("status");
            String message = (String) resultObj.get("msg");
            // Status 1 opens the edit popup prefilled with the returned note text, status 4
            // broadcasts the re-login action and closes the activity, and any other status only
            // shows msg.
            if (status == 1) {
                notePopupWindow(message);
            } else if (status == 4) {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void notePopupWindow(String message) {
        View shareView = LayoutInflater.from(getActivity()).inflate(R.layout.ecodenote_popo, null);
        iv_close = (ImageView) shareView.findViewById(R.id.iv_close);
        et_beizhu = (EditText) shareView.findViewById(R.id.et_beizhu);
        et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_beizhu.setGravity(Gravity.TOP);
        et_beizhu.setSingleLine(false);
        et_beizhu.setHorizontallyScrolling(false);

        bt_comment = (Button) shareView.findViewById(R.id.bt_comment);
        iv_close.setOnClickListener(this);
        bt_comment.setOnClickListener(this);
        // An empty message leaves the field blank instead of setting empty text.
        if (!"".equals(message)) {
            et_beizhu.setText(message);
        }
        // 设置弹出窗口的View
        sharePopupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        // Together with setOutsideTouchable, a background drawable lets touches outside the popup
        // and the back key dismiss it.
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        if (!sharePopupWindow.isShowing()) {
            // 以下拉方式显示popupwindow
            sharePopupWindow.showAtLocation(mu1, Gravity.TOP, 0, 0);
        }

    }

    /**
     * Returns true only when a showing popup was dismissed, so a caller can treat the back press
     * as handled; otherwise returns false.
     */
    public boolean onSharePressBack() {
        if (null != sharePopupWindow && sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 讲义资源2
     */
    void downloadVieoResult(String jsonStr) {
        try {
            JSONObject resultObj = new JSONObject(jsonStr);
            Integer status = (Integer) resultObj.get("status");
            // On status 1 the returned video_id and the catalog_name saved at click time open the
            // media page; otherwise the server's error text is shown.
            if (status == 1) {
                String video_id = (String) resultObj.get("video_id");
                Intent intent = new Intent(getActivity(), ECodeMediaPlayPage.class);
                intent.putExtra("video_id", video_id);
                intent.putExtra("catalog_name", catalog_name);
                getActivity().startActivity(intent);
            } else {
                String error = (String) resultObj.get("error");
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 讲义资源3
     */
    void downloadResult(String jsonStr) {
        try {
            JSONObject resultObj = new JSONObject(jsonStr);
            Integer status = (Integer) resultObj.get("status");
            // url is read before status is checked, so a reply without "url" ends in the
            // JSONException branch; a status other than 1 does nothing.
            String message = (String) resultObj.get("url");
            if (status == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(message);
                intent.setData(content_url);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新收藏和编辑
     */
    void updateUserInfoResult(String jsonStr) {
        try {
            JSONObject resultObj = new JSONObject(jsonStr);
            Integer status = (Integer) resultObj.get("status");
            String message = (String) resultObj.get("msg");
            // On status 1 the index is fetched again so the is_note and is_collect values in the
            // list match the server.
            if (status == 1) {
                DownloadData();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else if (status == 4) {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the measured width of the whole text, as one line, with the view's content width:
     * width 300 with padding 10 on each side gives 280, so text measuring 290 returns true.
     */
    public static boolean isOverFlowed(TextView tv) {
        // 计算TextView中画笔显示的文本宽度
        int availableWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        Paint textViewPaint = tv.getPaint();
        float textWidth = textViewPaint.measureText(tv.getText().toString());
        return textWidth > availableWidth;
    }

    /**
     * json解析
     *
     * @param object
     */
    private void readbooklist(JSONObject object) {
        try {
            if (null != object) {
                // The list is replaced on every load, and a new adapter is built from it below.
                eListcode = new ArrayList<Map<String, String>>();
                JSONObject dataObj = (JSONObject) object.get("introduce");
                e_title = (String) dataObj.get("title");
                tv_title.setText(e_title);
                e_count = (String) dataObj.get("introduce");
                tv_countxianshi.setText(e_count);
                tv_count.setText(e_count);
                // The line count is known only after layout, so the check is posted to run once
                // the text view has been measured.
                tv_count.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "行数：" + tv_count.getLineCount());
                        // 此处可以获得行数
                        int txtPart = tv_count.getLineCount();
                        Logger.e(TAG, "===========txtPart============" + txtPart);
                        // More than five lines shows the "more" row and caps the view at five
                        // lines, so 7 lines gives 5 visible; 3 lines hides the row and sets
                        // maxLines to 3.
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
                JSONArray array = object.getJSONArray("resource");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = (JSONObject) array.get(i);
                    Map<String, String> map = new HashMap<>();
                    // getString turns each field into a string, so the type comparisons in the
                    // item listener work on values such as "2".
                    map.put("entity_id", jsonObj.getString("entity_id"));
                    map.put("title", jsonObj.getString("title"));
                    map.put("type", jsonObj.getString("type"));
                    map.put("is_note", jsonObj.getString("is_note"));
                    map.put("is_collect", jsonObj.getString("is_collect"));
                    eListcode.add(map);
                }
                scanDailAdapter = new ScanDailAdapter(getActivity(), eListcode, mListener);
                mu1.setAdapter(scanDailAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ScanDailAdapter.MyClickListener mListener = new ScanDailAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            switch (v.getId()) {
                case R.id.iv_note:// 编辑
                    // The row index is read from the view's tag stored under the button's id, not
                    // from the position argument.
                    int t = (Integer) v.getTag(R.id.iv_note);
                    Note(eListcode.get(t).get("entity_id"));
                    break;
                case R.id.iv_collection:// 收藏
                    int b = (Integer) v.getTag(R.id.iv_collection);
                    Collection(eListcode.get(b).get("entity_id"));
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onSharePressBack();
                break;
            case R.id.bt_comment:// 评论
                // Sends the edited text for the resource saved in enoteId; the reply arrives as
                // MSG_geteCodeNote. The popup is closed right away, without waiting for the reply.
                String econtent = et_beizhu.getText().toString();
                Log.e("toa", "---" + econtent);
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", enoteId);
                map.put("user_id", userId);
                map.put("token", URL_Path.KEY);
                map.put("uniqid", sp.getString("tel_code", ""));
                map.put("content", econtent);
                homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote, map,
                        MSG_geteCodeNote);
                onSharePressBack();
                break;
            case R.id.ll_more:
                // Opens the first resource with the same extras as a type "0" item click, so it
                // relies on eListcode holding at least one entry.
                Intent intent = new Intent(getActivity(), UrlWebActivity.class);
                intent.putExtra("title", eListcode.get(0).get("title"));
                intent.putExtra("entity_id", eListcode.get(0).get("entity_id"));
                intent.putExtra("is_note", eListcode.get(0).get("is_note"));
                intent.putExtra("is_collect", eListcode.get(0).get("is_collect"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
