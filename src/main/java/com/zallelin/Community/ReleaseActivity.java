/*
 * Lets the user compose and publish a forum post, with an area, a forum and, for area id "16"
 * only, a theme, a book, a catalog entry, a page range and a credit reward. Each list is fetched
 * through homeImp.search; the reply returns to the Handler under the same MSG_ code, is parsed
 * into a parallel pair of lists, and its first entry is picked automatically, which starts the
 * next request in the chain. The string fields such as area, forum, theme and book_id hold the
 * current picks and become the parameters of the publish request. Images picked from the gallery
 * go into the content box as img tags drawn as pictures. On publish, each tag's local path is
 * uploaded and replaced before the post is sent.
 */
package com.zallelin.Community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Individual.IndividualUrlPath;
import com.zallelin.R;
import com.zallelin.util.HttpUtil;
import com.zallelin.util.ImageUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.ReleasePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
    private TextView tv_title;// 标题栏上的标题
    private ImageView iv_back;// 标题栏上的返回图标
    private HomeImplement homeImp;
    private Handler handler;
    /**
     * Display names for the popups, built by the addItem parsers. Index i here matches index i of
     * the matching result list, and that is how a clicked position maps back to an entity_id. Each
     * list is replaced with an empty one just before its parser runs, because the parser appends
     * to it.
     */
    private List<String> TOPBooks, TOPThemes, TOPForm, TOPNewpost, TOPBook_catalog; // 调用接口传过来的信息，变为字符串传递给pop

    /**
     * Request codes passed to homeImp.search; handleMessage switches on the same values to tell
     * the replies apart.
     */
    private static final int MSG_NEWPOST = 100;// 摘要
    private static final int MSG_GETBBSFORUMS = 101;
    private static final int MSG_GETBBSBOOKS = 102;
    private static final int MSG_GETBBSCATALOGS = 103;
    private static final int MSG_GETBBSTHEMES = 104;
    private static final int MSG_PUBLISHPOST = 105; // 发表帖子
    /**
     * Parsed entries with entity_id plus a name key. They are static, so they outlive one instance
     * of the activity until the next reply replaces the reference, and a parser given null JSON
     * sets them to null.
     */
    public static List<Map<String, String>> resultNewpost = new ArrayList<Map<String, String>>();// 摘要
    public static List<Map<String, String>> resultForm = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> resultThemes = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> resultBooks = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> resultBook_catalog = new ArrayList<Map<String, String>>();// 目录


    private String userId;// 用户id
    private String entity_id; // 帖子id
    private TextView tv_newpost;// 点击获取摘要
    private LinearLayout ll_themes;// 主题布局线性布局
    private LinearLayout ll_books;// 教材布局线性布局
    private LinearLayout ll_book_catalog;// 章节布局线性布局
    private LinearLayout ll_start_page;
    private LinearLayout ll_available_credit;//可用学分
    private TextView tv_forum;// 点击获取问题类别
    private EditText et_title;
    private EditText et_reward;
    private TextView tv_comm;
    private TextView tv_available_credit;// 可用学分TextView
    private TextView tv_themes;// 点击获取主题内容
    private TextView tv_books;// 点击获取书籍内容
    private TextView tv_book_catalog;// 点击获取章节
    private TextView tv_gzsm;
    private EditText et_start_page;
    private EditText et_end_page;
    private EditText et_count;
    private Button bt_comm;
    private Button bt_insetig;
    private SharedPreferences spLogin;
    private LinearLayout fl_count;

    /**
     * Request code for the gallery pick, checked in onActivityResult.
     */
    private static final int PICK_PIC = 12;
    private static final int MSG_eCodeIndex = 8;
    private static final int MSG_eCodeCollect = 9;
    private static final int MSG_eCodeNote = 10;
    private static final int MSG_geteCodeNote = 11;

    /**
     * The values sent with the post. An empty string means nothing is picked yet or the field does
     * not apply to the current area.
     */
    private String area = "";
    private String forum = "";
    private String theme = "";
    private String book_id = "";
    private String book_catalog_id = "";
    private String reward = "";
    private String start_page = "";
    private String end_page = "";
    private String title = "";
    private String content = "";

    /**
     * Index of the current pick in each result list. It is used to look up the name handed to the
     * popup, so it must stay within that list's size.
     */
    private int posarea = 0;
    private int postheme = 0;
    private int posforum = 0;
    private int posbook_id = 0;
    private int posbook_catalog_id = 0;

    /**
     * entity_id of the current pick at each level, sent as the "id" parameter of the next level's
     * request. sIdNewpost stays null until an area is picked, and ChangeView and the forum
     * handling compare it with "16".
     */
    private String sIdNewpost;// 获取三个类型数据的标志
    private String sIdForums;// 获取三个类型数据的标志
    private String sIdThemes;// 获取三个类型数据的标志
    private String sIdBooks;// 获取三个类型数据的标志

    private JSONObject object;// 将网络上返回的数据返回到然后传递
    ReleasePopupWindow mWindow;// 点击板块，弹出板块列表

    /**
     * Rebuilt by the setPopupWindowListener methods each time a popup is opened.
     */
    ReleasePopupWindow.Listener listenernewpost;
    ReleasePopupWindow.Listener listenerforum;
    ReleasePopupWindow.Listener listenerthemes;
    ReleasePopupWindow.Listener listenerbooks;
    ReleasePopupWindow.Listener listenerbook_catalog;

    private Bitmap bitmap;

    private static final String TAG = "ReleaseActivity";
    private static final String coverUrl = "http://www.school.example/Public/images/logo.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById call depends on it.
        setContentView(R.layout.releaseweburl);
        initViews();
    }

    void initViews() {
        // userId is an empty string when nothing is stored under "user_id".
        spLogin = getSharedPreferences("login", MODE_PRIVATE);
        userId = spLogin.getString("user_id", "");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_newpost = (TextView) findViewById(R.id.tv_newpost);
        tv_newpost.setOnClickListener(this);
        tv_forum = (TextView) findViewById(R.id.tv_forum);
        tv_forum.setOnClickListener(this);
        tv_themes = (TextView) findViewById(R.id.tv_themes);
        tv_themes.setOnClickListener(this);
        tv_books = (TextView) findViewById(R.id.tv_books);
        tv_books.setOnClickListener(this);
        tv_book_catalog = (TextView) findViewById(R.id.tv_book_catalog);
        tv_book_catalog.setOnClickListener(this);
        tv_available_credit = (TextView) findViewById(R.id.tv_available_credit);
        et_start_page = (EditText) findViewById(R.id.et_start_page);
        et_end_page = (EditText) findViewById(R.id.et_end_page);

        et_title = (EditText) findViewById(R.id.et_title);
        et_reward = (EditText) findViewById(R.id.et_reward);

        tv_comm = (TextView) findViewById(R.id.tv_comm);
        tv_comm.setOnClickListener(this);
        et_count = (EditText) findViewById(R.id.et_counts);
        et_count.setOnTouchListener(this);
        bt_insetig = (Button) findViewById(R.id.bt_insetig);
        bt_insetig.setOnClickListener(this);
        tv_gzsm = (TextView) findViewById(R.id.tv_gzsm);
        tv_gzsm.setOnClickListener(this);


        fl_count = (LinearLayout) findViewById(R.id.fl_count);
        ll_themes = (LinearLayout) findViewById(R.id.ll_themes);
        ll_books = (LinearLayout) findViewById(R.id.ll_books);
        ll_book_catalog = (LinearLayout) findViewById(R.id.ll_book_catalog);
        ll_start_page = (LinearLayout) findViewById(R.id.ll_start_page);
        ll_available_credit = (LinearLayout) findViewById(R.id.ll_available_credit);

        // Uses the external cache directory when external storage is mounted, and the internal
        // cache otherwise.
        cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir().getPath() : getCacheDir().getPath();
        et_count.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {// 在绘制完成的时候获取一下文本框的宽度
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once means the width is read on the first layout pass
                // only.
                et_count.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mImgViewWidth = et_count.getWidth();
                // Sets the width for inserted images to 80% of the box, for example 500 px gives
                // 400 px.
                mInsertedImgWidth = (int) (mImgViewWidth * 0.8f);
            }
        });
        // The order matters here. DownloadData passes handler to homeImp.search, so initHandler
        // must run first or the first reply would have no handler.
        homeImp = new HomeImplement();
        initHandler();
        DownloadData();
    }

    /**
     * Shows the rows for themes, books, catalog, pages and credit only for area "16". When they
     * are hidden, their values are cleared so that picks made under an earlier area are not
     * posted. It needs sIdNewpost to be set, which the area listener does before calling it.
     */
    public void ChangeView() {

        if (!sIdNewpost.equals("16")) {
            ll_themes.setVisibility(View.GONE);
            ll_books.setVisibility(View.GONE);
            ll_book_catalog.setVisibility(View.GONE);
            ll_start_page.setVisibility(View.GONE);
            ll_available_credit.setVisibility(View.GONE);
            theme = "";
            book_id = "";
            book_catalog_id = "";
            reward = "";
            start_page = "";
            end_page = "";
        } else {
            ll_themes.setVisibility(View.VISIBLE);
            ll_books.setVisibility(View.VISIBLE);
            ll_book_catalog.setVisibility(View.VISIBLE);
            ll_start_page.setVisibility(View.VISIBLE);
            ll_available_credit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * First request of the chain: the area list for this user. handleMessage reads the reply under
     * MSG_NEWPOST.
     */
    private void DownloadData() {// 获取网络数据
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", userId);
        homeImp.search(this, handler, HomeUrlPath.NEWPOST, param, MSG_NEWPOST);

    }

    /**
     * Requests the forums of the chosen area. The same reply also carries the user's available
     * credit, which addItemTopForm writes into tv_available_credit.
     */
    private void GETBBSFORUMSData() {// 获取网络数据

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", sIdNewpost);
        param.put("user_id", userId);
        homeImp.search(this, handler, HomeUrlPath.GETBBSFORUMS, param,
                MSG_GETBBSFORUMS);
    }

    /**
     * Requests the themes of the chosen forum. It is called only when the area is "16".
     */
    private void GETBBSTHEMESData() {// 获取网络数据

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", sIdForums);
        homeImp.search(this, handler, HomeUrlPath.GETBBSTHEMES, param,
                MSG_GETBBSTHEMES);
    }

    /**
     * Requests the books of the chosen theme.
     */
    private void GETBBSBOOKSData() {// 获取网络数据

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", sIdThemes);
        homeImp.search(this, handler, HomeUrlPath.GETBBSBOOKS, param,
                MSG_GETBBSBOOKS);
    }

    /**
     * Requests the catalog entries of the chosen book.
     */
    private void GETBBSCATALOGSData() {// 获取网络数据

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", sIdBooks);
        homeImp.search(this, handler, HomeUrlPath.GETBBSCATALOGS, param,
                MSG_GETBBSCATALOGS);
    }

    /**
     * onClick disables tv_comm before calling this, and every early return enables it again so the
     * user can retry. The branch is picked by which rows are visible. A hidden theme row means a
     * plain post, so study fields are cleared and no reward is checked. A hidden book row means
     * the theme has no books, so book fields are cleared but the reward is checked. Otherwise the
     * page range is read and the reward is checked.
     */
    private void PUBLISHPOSTData() {// 获取网络数据

        if (TextUtils.isEmpty(area)) {
            Toast.makeText(this, "请选择分区", Toast.LENGTH_SHORT).show();
            tv_comm.setEnabled(true);
            return;
        } else if (ll_themes.getVisibility() == View.GONE) {
            theme = "";
            book_id = "";
            book_catalog_id = "";
            reward = "";
            start_page = "";
            end_page = "";
        } else if (ll_books.getVisibility() == View.GONE) {
            book_id = "";
            book_catalog_id = "";
            start_page = "";
            end_page = "";
            if (!validateReward()) {
                tv_comm.setEnabled(true);
                return;
            }
        } else {
            start_page = et_start_page.getText().toString();
            end_page = et_end_page.getText().toString();
            if (!validateReward()) {
                tv_comm.setEnabled(true);
                return;
            }
        }
        // validateTitle must come before uploadPictures, because it sets content, which
        // uploadPictures scans and rewrites.
        if (!validateTitle()) {
            tv_comm.setEnabled(true);
            return;
        } else if (!uploadPictures()) {
            tv_comm.setEnabled(true);
            return;
        }

        // Runs after the upload, so the server values already stand in the img tags. Line breaks
        // are turned into HTML breaks, for example "a\nb" becomes "a<br>b".
        String htmlContent = content.replaceAll("\n", "<br>");

        // Every key is always sent. Fields that do not apply go as empty strings, and reward is
        // also empty when no reward check ran.
        Map<String, String> param = new HashMap<String, String>();
        param.put("area", area);
        param.put("forum", forum);
        param.put("theme", theme);
        param.put("title", title);
        param.put("content", htmlContent);
        param.put("user_id", userId);
        param.put("reward", reward);
        param.put("book_id", book_id);
        param.put("book_catalog_id", book_catalog_id);
        param.put("start_page", start_page);
        param.put("end_page", end_page);

        homeImp.search(this, handler, HomeUrlPath.PUBLISHPOST, param,
                MSG_PUBLISHPOST);
    }

    // 初始化Handler
    private void initHandler() {
        // Created with the no-argument constructor in onCreate, so it runs on the main thread and
        // may touch views directly. Each reply arrives as a String in msg.obj.
        handler = new Handler() {// UI组件
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NEWPOST:
                        // The names list must exist before addItemTop appends to it.
                        TOPNewpost = new ArrayList<String>();
                        resultNewpost = addItemTop((String) msg.obj);
                        break;
                    case MSG_GETBBSFORUMS:
                        TOPForm = new ArrayList<String>();
                        resultForm = addItemTopForm((String) msg.obj);
                        // When there are no forums, the label and the forum value keep their
                        // earlier state.
                        if (resultForm == null || resultForm.size() == 0) {
                            break;
                        }
                        // Picks the first forum automatically. For area "16" this then starts the
                        // themes, books and catalogs requests, each of which picks its own first
                        // entry, so one area pick fills all five fields.
                        tv_forum.setText(resultForm.get(0).get("catename"));
                        posforum = 0;
                        sIdForums = resultForm.get(0).get("entity_id");
                        forum = sIdForums;
                        if (sIdNewpost.equals("16")) {
                            GETBBSTHEMESData();
                        }
                        break;
                    case MSG_GETBBSBOOKS:
                        TOPBooks = new ArrayList<String>();
                        resultBooks = addItemBooks((String) msg.obj);
                        // A theme with no books hides the book, catalog and page rows, but keeps
                        // the credit row because a reward can still be given.
                        if (resultBooks == null || resultBooks.size() == 0) {
                            ll_books.setVisibility(View.GONE);
                            ll_book_catalog.setVisibility(View.GONE);
                            ll_start_page.setVisibility(View.GONE);
                            ll_available_credit.setVisibility(View.VISIBLE);
                            book_id = "";
                            book_catalog_id = "";
                            start_page = "";
                            end_page = "";
                        } else {
                            tv_books.setText(resultBooks.get(0).get("bookname"));
                            ll_books.setVisibility(View.VISIBLE);
                            ll_book_catalog.setVisibility(View.VISIBLE);
                            ll_start_page.setVisibility(View.VISIBLE);
                            ll_available_credit.setVisibility(View.VISIBLE);
                            // Picks the first book and asks for its catalog, so book_catalog_id
                            // follows the new book.
                            sIdBooks = resultBooks.get(0).get("entity_id");
                            book_id = sIdBooks;
                            GETBBSCATALOGSData();
                        }
                        break;
                    case MSG_GETBBSCATALOGS:
                        TOPBook_catalog = new ArrayList<String>();
                        resultBook_catalog = addItemTopBook_catalogs((String) msg.obj);
                        if (resultBook_catalog != null && resultBook_catalog.size() != 0) {
                            tv_book_catalog.setText(resultBook_catalog.get(0)
                                    .get("catalog_name"));
                            book_catalog_id = resultBook_catalog.get(0).get(
                                    "entity_id");
                        } else {
                            // No catalog entries leaves book_catalog_id empty, while the label
                            // keeps its old text.
                            book_catalog_id = "";
                        }
                        break;
                    case MSG_GETBBSTHEMES:
                        TOPThemes = new ArrayList<String>();
                        resultThemes = addItemThemes((String) msg.obj);
                        // Picks the first theme and goes on to its books. When the list is empty,
                        // the dependent ids are cleared but row visibility is left as it was.
                        if (resultThemes != null && resultThemes.size() != 0) {
                            tv_themes.setText(resultThemes.get(0).get(
                                    "catename"));
                            sIdThemes = resultThemes.get(0).get("entity_id");
                            theme = sIdThemes;
                            GETBBSBOOKSData();
                        } else {
                            theme = "";
                            book_id = "";
                            book_catalog_id = "";
                        }
                        break;
                    case MSG_PUBLISHPOST:
                        // The publish reply decides between finishing and enabling the button
                        // again.
                        updateUserInfoResults((String) msg.obj);
                        break;
                }
            }
        };
    }

    /*
     * 获取摘要数据
     */
    public List<Map<String, String>> addItemTop(String Jsondata) {
        // Expects a JSON array of objects holding entity_id and catename. Null input gives null. A
        // parse error returns the entries read so far. Both names are read before either list is
        // added to, so a failure on one item never leaves the two lists out of step.
        if (Jsondata == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray json = new JSONArray(Jsondata);
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jobject = (JSONObject) json.get(i);
                    map.put("entity_id", jobject.getString("entity_id"));
                    map.put("catename", jobject.getString("catename"));
                    TOPNewpost.add(jobject.getString("catename"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return list;
    }

    /*
     * 获取发帖问题类别数据
     */
    public List<Map<String, String>> addItemTopForm(String Jsondata) {
        // Expects an object with available_credit and a forum array. The credit is written to the
        // screen before the array is read, so it updates even if the forum entries fail to parse.
        // validateReward later parses this text as an int.
        if (Jsondata == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONObject jsonobject = new JSONObject(Jsondata);
            String available_credit = jsonobject.getString("available_credit");
            tv_available_credit.setText(available_credit);
            JSONArray json = (JSONArray) jsonobject.get("forum");

            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jobject = (JSONObject) json.get(i);
                    map.put("entity_id", jobject.getString("entity_id"));
                    map.put("catename", jobject.getString("catename"));
                    TOPForm.add(jobject.getString("catename"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return list;
    }

    /*
     * 获取发帖主题数据
     */
    public List<Map<String, String>> addItemThemes(String Jsondata) {
        // Expects an object with a themes array. Each entry's selected value is stored in the map
        // along with the id and name.
        if (Jsondata == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONObject jsonobject = new JSONObject(Jsondata);
            JSONArray json = (JSONArray) jsonobject.get("themes");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jobject = (JSONObject) json.get(i);
                    map.put("entity_id", jobject.getString("entity_id"));
                    map.put("catename", jobject.getString("catename"));
                    map.put("selected", jobject.getString("selected"));
                    TOPThemes.add(jobject.getString("catename"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return list;
    }

    /*
     * 获取发帖教材数据
     */
    public List<Map<String, String>> addItemBooks(String Jsondata) {
        // Expects a top-level JSON array with entity_id and bookname for each entry.
        if (Jsondata == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray json = new JSONArray(Jsondata);
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jobject = (JSONObject) json.get(i);
                    map.put("entity_id", jobject.getString("entity_id"));
                    map.put("bookname", jobject.getString("bookname"));
                    TOPBooks.add(jobject.getString("bookname"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return list;
    }

    /*
     * 获取发帖教材章节数据
     */
    public List<Map<String, String>> addItemTopBook_catalogs(String Jsondata) {
        // Expects a top-level JSON array with entity_id and catalog_name for each entry.
        if (Jsondata == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray json = new JSONArray(Jsondata);
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jobject = (JSONObject) json.get(i);
                    map.put("entity_id", jobject.getString("entity_id"));
                    map.put("catalog_name", jobject.getString("catalog_name"));
                    TOPBook_catalog.add(jobject.getString("catalog_name"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return list;
    }

    /**
     * 获取摘要的监听
     */
    private void setPopupWindowListenerNewpost() {
        // 监听类
        listenernewpost = null;
        // Area pick: stores the index, label and id, then runs ChangeView before GETBBSFORUMSData
        // so the rows already match the new area when the forums arrive.
        listenernewpost = new ReleasePopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                posarea = position;
                tv_newpost
                        .setText(resultNewpost.get(position).get("catename"));
                sIdNewpost = resultNewpost.get(position).get("entity_id");
                area = sIdNewpost;
                ChangeView();
                GETBBSFORUMSData();
            }

            @Override
            public void onPopupWindowDismissListener() {

            }

        };
    }

    /**
     * 发帖问题列表的监听
     */
    private void setPopupWindowListenerForum() {
        // 监听类
        listenerforum = null;
        // Forum pick: the chain goes on to themes only for area "16". Other areas stop at the
        // forum.
        listenerforum = new ReleasePopupWindow.Listener() {

            @Override
            public void onItemClickListener(int position) {
                posforum = position;
                tv_forum.setText(resultForm.get(position).get("catename"));
                sIdForums = resultForm.get(position).get("entity_id");
                forum = sIdForums;
                if (sIdNewpost.equals("16")) {
                    GETBBSTHEMESData();
                }
            }

            @Override
            public void onPopupWindowDismissListener() {

            }

        };
    }

    /**
     * 获取发帖主题的监听
     */
    private void setPopupWindowListenerThemes() {
        // 监听类
        listenerthemes = null;
        // Theme pick: asks for the books of the new theme, whose reply then picks the first book
        // and its catalog.
        listenerthemes = new ReleasePopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                postheme = position;
                tv_themes
                        .setText(resultThemes.get(position).get("catename"));
                sIdThemes = resultThemes.get(position).get("entity_id");
                theme = sIdThemes;
                GETBBSBOOKSData();
            }

            @Override
            public void onPopupWindowDismissListener() {

            }

        };
    }

    /**
     * 获取发帖书籍的监听
     */
    private void setPopupWindowListenerBooks() {
        // 监听类
        listenerbooks = null;
        // Book pick: asks for the catalog of the new book.
        listenerbooks = new ReleasePopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                posbook_id = position;
                tv_books.setText(resultBooks.get(position).get("bookname"));
                sIdBooks = resultBooks.get(position).get("entity_id");
                book_id = sIdBooks;
                GETBBSCATALOGSData();
            }

            @Override
            public void onPopupWindowDismissListener() {

            }

        };
    }

    /**
     * 获取发帖章节的监听
     */
    private void setPopupWindowListenerBook_catalog() {
        // 监听类
        listenerbook_catalog = null;
        // Catalog pick is the last level: it only records the choice and sends no request.
        listenerbook_catalog = new ReleasePopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                posbook_catalog_id = position;
                tv_book_catalog.setText(resultBook_catalog.get(position).get(
                        "catalog_name"));
                book_catalog_id = resultBook_catalog.get(position).get(
                        "entity_id");
            }

            @Override
            public void onPopupWindowDismissListener() {

            }

        };
    }

    /**
     * Box width and 80% of it, set once on the first layout of et_count.
     */
    int mImgViewWidth;
    int mInsertedImgWidth;

    /**
     * While the content box can still scroll, the parent views are told not to take the touch
     * stream, so dragging scrolls the text rather than the page. Release comes on ACTION_UP.
     * Returning false lets the EditText handle the event as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_counts:
                if (canVerticalScroll(et_count)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_comm:
                // The button is disabled before publishing to block a second submit. It is enabled
                // again on every failure path and in updateUserInfoResults.
                tv_comm.setEnabled(false);
                PUBLISHPOSTData();
                break;
            case R.id.bt_insetig:
                getImage();
                break;
            case R.id.tv_forum:// 发帖类型
                // Forum and theme clicks show a hint when their list is empty, while the area,
                // book and catalog clicks do nothing.
                if (TOPForm == null || TOPForm.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请先选择分区", Toast.LENGTH_SHORT).show();
                } else {
                    setPopupWindowListenerForum();
                    // A new listener and popup are built on each click. The name at posforum is
                    // read from resultForm, so TOPForm and resultForm must hold the same entries.
                    mWindow = null;
                    mWindow = new ReleasePopupWindow(this, TOPForm,
                            resultForm.get(posforum).get("catename"),
                            listenerforum, fl_count);
                }
                break;
            case R.id.tv_newpost:// 摘要类型
                if (TOPNewpost != null && !TOPNewpost.isEmpty()) {
                    setPopupWindowListenerNewpost();
                    mWindow = null;
                    mWindow = new ReleasePopupWindow(this, TOPNewpost,
                            resultNewpost.get(posarea).get("catename"),
                            listenernewpost, fl_count);
                }
                break;
            case R.id.tv_themes:// 主题类型
                if (TOPThemes == null || TOPThemes.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请先选择分区", Toast.LENGTH_SHORT).show();
                } else {
                    setPopupWindowListenerThemes();
                    mWindow = null;
                    mWindow = new ReleasePopupWindow(this, TOPThemes,
                            resultThemes.get(postheme).get("catename"),
                            listenerthemes, fl_count);
                }
                break;
            case R.id.tv_books:// 教材
                if (TOPBooks != null && !TOPBooks.isEmpty()) {
                    setPopupWindowListenerBooks();
                    mWindow = null;
                    mWindow = new ReleasePopupWindow(this, TOPBooks,
                            resultBooks.get(posbook_id).get("bookname"),
                            listenerbooks, fl_count);
                }
                break;
            case R.id.tv_book_catalog:// 章节目录
                if (TOPBook_catalog != null && !TOPBook_catalog.isEmpty()) {
                    setPopupWindowListenerBook_catalog();
                    mWindow = null;
                    mWindow = new ReleasePopupWindow(
                            this,
                            TOPBook_catalog,
                            resultBook_catalog.get(posbook_catalog_id).get(
                                    "catalog_name"), listenerbook_catalog,
                            fl_count);
                }
                break;
            case R.id.tv_gzsm:// 跳转到规则说明帖子
                // Opens PostDetailActivity for the fixed post id "25840".
                intent = new Intent(this, PostDetailActivity.class);
                intent.putExtra("entity_id", "25840");
                startActivity(intent);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_PIC) {
                if (data == null) {
                    Toast.makeText(this, "请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = data.getData();
                String imgPath = null;
                // A URI with an authority is looked up in MediaStore to get the file path. A URI
                // without one is taken as a file path directly.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The cursor is closed on both the failure path and the success path.
                    if (!cursor.moveToFirst() || dataIndex < 0) {
                        cursor.close();
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imgPath = cursor.getString(dataIndex);

                    cursor.close();
                } else {
                    imgPath = uri.getPath();
                }
                // The pixels are decoded from the URI, while imgPath is used only for the rotation
                // angle and for the tag text.
                Bitmap pic = getOriginalBitmap(uri);
                if (pic == null) {
                    Toast.makeText(this, "请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 把图片旋转为正的方向
                Bitmap newBitmap = ImageUtil.rotaingImageView(
                        ImageUtil.readPictureDegree(imgPath), pic);
                SpannableString spannableString = getBitmapMime(newBitmap,
                        imgPath);
                insertIntoEditText(spannableString);
            }
        }
    }

    /**
     * Inserts at the start of the selection and then puts the cursor just after the new text. For
     * example, start 5 and a 30-character tag leave the cursor at 35.
     */
    private void insertIntoEditText(SpannableString spannableString) {
        Editable et = et_count.getText();
        int start = et_count.getSelectionStart();
        et.insert(start, spannableString);
        et_count.setText(et);
        et_count.setSelection(start + spannableString.length());
    }

    /**
     * 处理图片
     *
     * @param uri
     * @return
     */
    private Bitmap getOriginalBitmap(Uri uri) {
        // Returns null for a null URI or when decoding fails, and the failure is logged. The image
        // is decoded at full size.
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media
                    .getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            Log.e(TAG, "Media.getBitmap failed", e);
        }
        return bitmap;
    }

    // 去选择图片
    public void getImage() {
        // 激活系统图库
        Intent innerIntent = new Intent(Intent.ACTION_PICK);
        // Any image type is accepted. The pick comes back to onActivityResult under PICK_PIC.
        innerIntent.setType("image/*");
        // 开启一个带有返回值的Activity
        startActivityForResult(innerIntent, PICK_PIC);
    }

    /**
     * Static, set in initViews.
     */
    private static String cachePath = "";
    /**
     * Builds the text inserted for a picked image: the span text is an img tag whose src is the
     * local file path, so et_count's plain text keeps the tag and uploadPictures can later find and
     * upload each image. Pictures 200 px wide or wider are scaled to 200 px keeping the aspect
     * ratio, e.g. 800x600 becomes 200x150; narrower ones are left as they are.
     */
    private SpannableString getBitmapMime(Bitmap pic, String filename) {
        // The trailing space is part of the span text, so text typed after the picture starts on a
        // fresh character.
        String mime = "<img src=\"" + filename + "\" /> ";
        int width = pic.getWidth();
        int height = pic.getHeight();
        int newWidth = 200;
        if (width >= newWidth) {
            float scaleWidth = ((float) newWidth) / width;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleWidth, scaleWidth);
            // Filtering is turned on so the smaller bitmap is smoothed rather than sampled pixel
            // by pixel.
            Bitmap newBM = Bitmap.createBitmap(pic, 0, 0, width, height, matrix,
                    true);
            pic = newBM;
        }
        // 把图片变成span，用图片代替img标签文字显示
        SpannableString ss = new SpannableString(mime);
        // 创建一个图片
        ImageSpan span = new ImageSpan(this, pic);

        // 将span插入到ss中，替换整段标签文字
        ss.setSpan(span, 0, mime.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Compares the height of the text layout with the visible height inside the padding. It needs
     * getLayout to be non-null, that is, the box must have been laid out.
     */
    private boolean canVerticalScroll(EditText editText) {
        // 滚动的距离
        int scrollY = editText.getScrollY();
        // 控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        // 控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // 控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // A difference of zero means the text fits exactly, so there is nothing to scroll.
        if (scrollDifference == 0) {
            return false;
        }

        // True if the box can scroll up (scrollY above 0) or down. With a 1000 px layout and 400
        // px visible, the difference is 600, and scrollY 0 gives true since 0 < 599. If the
        // content is shorter, for example a difference of -100, both tests fail at scrollY 0.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Keeps characters 0 to 255 as they are, and writes every other character as the
     * percent-escaped uppercase hex of its UTF-8 bytes. For example, 中 becomes %E4%B8%AD.
     */
    public String Utf8URLencode(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b = new byte[0];
                try {
                    b = Character.toString(c).getBytes("UTF-8");
                } catch (Exception ex) {
                }
                for (int j = 0; j < b.length; ++j) {
                    int k = b[j];
                    // Java bytes are signed, so adding 256 maps 0xE4, read as -28, back to 228
                    // before it is turned to hex.
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    private boolean uploadPictures() {
        System.out.println("===EditText内容====" + content);
        // The outer pattern finds img tags, and the inner one takes the src value without quotes.
        // Because the outer .* is greedy, a match can run over several tags on one line, and the
        // inner loop then still visits every src inside it.
        Pattern p = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);

        // m scans the string content held when the matcher was made, so the reassignments in
        // uploadPicture do not disturb the loop.
        while (m.find()) {
            String img = m.group();
            Matcher subContent = Pattern.compile(
                    "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (subContent.find()) {
                System.out.println("===1111EditText内容====" + subContent.group(1));
                // Paths are uploaded in order, and the first failure stops the loop with a toast.
                // Images uploaded before it have already been rewritten in content.
                if (uploadPicture(subContent.group(1)))
                    continue;
                else {
                    Toast.makeText(getApplicationContext(), "帖子上传失败请重新提交", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sends the file under the field name "image" and expects JSON with an integer status and a
     * string msg. On status 1, every occurrence of the local path in content is replaced by msg.
     * For example, <img src="/x/a.jpg" /> takes the msg value in place of /x/a.jpg.
     */
    public boolean uploadPicture(String filenurl) {
        System.out.println("===filenurl内容====" + filenurl);
        File file = new File(filenurl);
        Integer status;
        String msg;
        try {
            String url = HttpUtil.postRequestWithFile1(IndividualUrlPath.SAVEPOSTIMAGE, "image", file);
            JSONObject jsonObject = new JSONObject(url);
            // If status arrives as any type other than an integer, the cast throws and the catch
            // below reports the upload as failed.
            status = (Integer) jsonObject.get("status");
            msg = (String) jsonObject.get("msg");
            if (status == 1) {
                content = content.replace(filenurl, msg);
                System.out.println("===EditText内容====" + content);
                return true;
            } else {
                return false;

            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "帖子图片上传失败请重新提交", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Parses the publish reply. Status 1 returns RESULT_OK to the caller and closes the screen.
     * Any other status enables the button again. The server's msg is shown in both cases, and a
     * reply that cannot be parsed shows a generic failure toast.
     */
    void updateUserInfoResults(String groupId) {

        JSONObject object;
        Integer status;
        String msg;

        try {

            object = new JSONObject(groupId);
            status = (Integer) object.get("status");
            msg = (String) object.get("msg");
            if (status == 1) {
                tv_comm.setEnabled(true);
                Intent Dl = new Intent();
                setResult(RESULT_OK, Dl);
                finish();
            } else {
                tv_comm.setEnabled(true);
            }
            Toast.makeText(ReleaseActivity.this, msg, Toast.LENGTH_SHORT).show();

        } catch (Exception e1) {
            e1.printStackTrace();
            tv_comm.setEnabled(true);
            Toast.makeText(ReleaseActivity.this, "帖子上传失败请重新提交", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the reward against the credit shown in tv_available_credit. For example, credit "10"
     * with input "12" fails with a toast, while input "" passes and stores "0". Both texts are
     * parsed as int.
     */
    private boolean validateReward() {
        int result = Integer.parseInt(tv_available_credit.getText().toString());
        int temp = TextUtils.isEmpty(et_reward.getText().toString()) ? 0
                : Integer.parseInt(et_reward.getText().toString());
        if (temp > result) {
            Toast.makeText(this, "学分不够请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(et_reward.getText().toString())) {
            reward = "0";
            return true;
        } else {
            reward = et_reward.getText().toString();
            return true;
        }
    }

    /**
     * Sets title and content as side effects. content must be set here before uploadPictures reads it.
     */
    private boolean validateTitle() {
        // The title is checked first, so an empty title is reported even when the content is empty
        // too.
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            title = et_title.getText().toString();
            if (TextUtils.isEmpty(et_count.getText().toString())) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // The plain text of the box keeps the img tag text under each picture span, which
                // is what uploadPictures looks for.
                content = et_count.getText().toString();
                return true;
            }
        }
    }



}
