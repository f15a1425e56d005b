/*
 * Shows one forum post with its paged replies and lets a signed-in user rate, reply to, edit and
 * delete the post or its replies. Every server call goes through homeImp.search with handler and a
 * code; handleMessage switches on that code, reads msg.obj as a JSON string and hands it to the
 * matching parser or result method. Startup first compares the stored tel_code with the server's,
 * and only a match or an empty server code loads page 1. On that load, addItems fills the header
 * views and WebView, and addItem supplies the rows for the static items list the adapter shows.
 * Replies are typed in a CodePopupWindow whose EditText holds img tags under ImageSpans, and
 * before sending, uploadPictures swaps local file paths in content for the values the server
 * returns.
 */
package com.zallelin.Community;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Individual.IndividualUrlPath;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.AutoTextView;
import com.zallelin.util.CTagHandler;
import com.zallelin.util.CodePopupWindow;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.HttpUtil;
import com.zallelin.util.ImageUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.SingleRequestQueue;
import com.zallelin.util.URLImageParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Registers itself as the click, refresh and load listener; AutoListView's onRefresh and onLoad
 * callbacks both go through loadData, which sets page before requesting.
 */
public class PostDetailActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {
    private static final String TAG = "PostDetailActivity";
    Dialog loadingDialog;
    /**
     * Codes passed to homeImp.search and matched in handleMessage. Each must differ from every
     * other case label there, including REFRESH (0) and MORE (1). CHANGE is also the request code
     * for editing the main post in ReleasePostActivity.
     */
    private static final int TIEPOST = 0x068;
    private static final int TIEPOSTs = 0x06c;
    private static final int TIEPOSTss = 0x06d;
    private static final int CHANGE = 0x069;
    /**
     * Request code for the gallery pick started by getImage and handled in onActivityResult.
     */
    private static final int PICK_PIC = 12;
    private static final int LOADING = 0x064;
    private static final int ERROR = 0x065;
    private static final int SUCC = 0x066;
    private static final int sTime = 2000;
    private static final int STUDYCODE = 0x067;

    /**
     * Code for the startup account check; its case only calls telCode when msg.obj is non-null.
     */
    private static final int TEL_CODE = 0x0cd;
    /**
     * Value stored under "tel_code" in the "login" preferences, compared in telCode with the code
     * the server returns.
     */
    private String tel_code;
    /**
     * Ordered pieces of a reply being edited: plain HTML text segments, plus image URLs marked by
     * a trailing ☆. Built in cancelCollectResultEDITSUBPOST and consumed by insertData.
     */
    private List<String> mContentList;
    /**
     * Codes for praising or criticising a reply row; changgeReply bumps the matching count of
     * items.get(positionId).
     */
    private static final int TIEREPLYOne = 0x06a;
    private static final int TIEREPLYTwo = 0x06b;
    /**
     * Static and shared with the adapter, which was built on this same list object, so it is
     * cleared and refilled in place rather than reassigned. addItem and addItems declare locals
     * with the same name that shadow it.
     */
    public static List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    /**
     * Holds the value addItems returns for each REFRESH response.
     */
    private List<Map<String, String>> results = null;
    private HomeImplement homeImp;
    private ProgressDialog dialog;
    private PostDetailAdapter adapter;
    private JSONObject object;
    private AutoListView hdList;
    private TextView tv_backname, tv_bjtz, tv_sctz;
    private Intent intent;
    private ImageLoader imageLoader;
    private ImageView iv_head, iv_back, iv_queryFunction;
    private RequestQueue mQueue;
    private CTagHandler cTagHandler;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private LinearLayout ll_praise_num, ll_criticise_num, ll_reward, ll_operable;
    private SharedPreferences sp;
    private TextView tv_criticise_num, tv_dateline, tv_praise_num, tv_reply_num, tv_reward, tv_from, tv_title,
            tv_username, tv_forum;
    /**
     * sId is the post id from the "entity_id" intent extra, used to fetch the post and to reply to
     * it. ZId is the entity_id parsed from the last "info" object and is used to edit, delete and
     * rate the main post; it stays null until the first REFRESH response is parsed.
     */
    private String sId, userId, ZId;
    private ImageView iv_vip_level;
    private LinearLayout ll_huifu;
    private CodePopupWindow menuWindow;
    private EditText et_count;
    private AutoTextView autoTextView;
    private WebView webview;
    /**
     * Row index of the last click in a reply row, read later by changgeReply and by the delete
     * dialog, so it must still point at that row when the response arrives.
     */
    private int positionId;
    /**
     * Width of the reply editor, measured once after layout, and 80% of it; for example a width of
     * 900 gives 720.
     */
    int mImgViewWidth, mInsertedImgWidth;
    private URLImageParser urlImageParser;
    /**
     * Static list of img sources in document order, filled by getNewContents and read by index
     * while an edited reply is rebuilt. It must be created before getNewContents runs, which
     * cancelCollectResultEDITSUBPOST does.
     */
    private static ArrayList<String> Surl;
    private List<String> arrList = new ArrayList<String>();

    private static final int REQUEST_CODE_CAMERA = 0x06c; // 拍照

    /**
     * Position in Surl of the next image to place when a reply's HTML is split into pieces.
     */
    private int imageIndex = 0;
    private Button btn_cancel;

    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * Keyed by image URL: the editor position and the Editable at the moment an image load
     * started, so the asynchronous completion in insertData inserts at that place. A URL that
     * appears twice keeps only the values recorded last.
     */
    private Map<String, Integer> indexs = new HashMap<String, Integer>();
    private Map<String, Editable> edits = new HashMap<String, Editable>();

    // 操作
    private PostDetailAdapter.MyClickListener mListener = new PostDetailAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // Stored before any request so that result handlers and dialog callbacks can find the
            // row.
            positionId = position;
            switch (v.getId()) {
                case R.id.ll_praise_num:
                    if (!"".equals(userId)) {
                        // Type "1" goes with the praise view and "2" with the criticise view; flag
                        // "reply" marks a reply, while the header uses "post".
                        getForumOperat(items.get(position).get("entity_id"), "1", "reply", TIEREPLYOne);
                    } else {
                        Toast.makeText(PostDetailActivity.this, "登录后才能评价", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_criticise_num:
                    if (!"".equals(userId)) {
                        getForumOperat(items.get(position).get("entity_id"), "2", "reply", TIEREPLYTwo);
                    } else {
                        Toast.makeText(PostDetailActivity.this, "登录后才能评价", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_reply_num:
                    if (!"".equals(userId)) {
                        // Replying to a reply: the row's entity_id becomes the reply_id sent by
                        // getSAVEFORUMREPLY.
                        sReply_id = items.get(position).get("entity_id");
                        menuWindow = new CodePopupWindow(PostDetailActivity.this, itemsOnClick);
                        // 设置layout在PopupWindow中显示的位置
                        menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        // The popup is anchored at the bottom of R.id.main, and
                        // SOFT_INPUT_ADJUST_RESIZE resizes the window so the editor stays above
                        // the keyboard.
                        menuWindow.showAtLocation((View) PostDetailActivity.this.findViewById(R.id.main),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        View view = menuWindow.getContentView();
                        et_count = (EditText) view.findViewById(R.id.et_counts);
                        // The editor's width is only known after layout. The listener removes
                        // itself first, so the widths are computed once per popup.
                        et_count.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                et_count.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                mImgViewWidth = et_count.getWidth(); // 获取imgViewer的宽
                                mInsertedImgWidth = (int) (mImgViewWidth * 0.8f); // 设置插入图片的显示宽度
                            }
                        });
                    } else {
                        Toast.makeText(PostDetailActivity.this, "登录后才能回复", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Editing a reply first fetches its current content with EDITSUBPOST. The response
                // arrives under TOP_EDITSUBPOST, and cancelCollectResultEDITSUBPOST then opens a
                // prefilled editor.
                case R.id.tv_bjtz:
                    sReply_id = items.get(position).get("entity_id");
                    String path = HomeUrlPath.EDITSUBPOST;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reply_id", sReply_id);
                    homeImp.search(PostDetailActivity.this, handler, path, params, TOP_EDITSUBPOST);
                    break;
                case R.id.tv_sctz:
                    // The positive button carries the cancel label and does nothing. The negative
                    // button carries the confirm label and sends DELETESUBPOST; its TIEPOSTs
                    // result reloads the list on success.
                    new android.app.AlertDialog.Builder(PostDetailActivity.this).setTitle("确定要删除回复吗？")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }

                            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String path = HomeUrlPath.DELETESUBPOST;
                            Map<String, String> params = new HashMap<String, String>();
                            // Reads positionId at confirm time rather than the click's position
                            // parameter.
                            params.put("reply_id", items.get(positionId).get("entity_id"));
                            params.put("user_id", userId);
                            homeImp.search(PostDetailActivity.this, handler, path, params, TIEPOSTs);

                        }
                    }).show();
                    break;
            }
        }
    };

    /**
     * Both loadData modes and handler codes: REFRESH resets page to 1 and replaces the rows, while
     * MORE increments page and appends rows.
     */
    private static final int REFRESH = 0;
    private static final int MORE = 1;

    /**
     * Text being sent. uploadPicture rewrites image paths inside it, so it must be read from the
     * editor before uploadPictures runs and passed on only after it returns.
     */
    private String content = "";

    /**
     * Sent as reply_id: "0" when replying to the post itself (set by the reply bar), otherwise the
     * entity_id of the reply row chosen.
     */
    private String sReply_id = "0";
    /**
     * Click listener for the popup when an existing reply is being edited; it sends SAVESUBPOST
     * with reply_id and content.
     */
    private View.OnClickListener itemsOnClicks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_comm:
                    content = et_count.getText().toString();
                    if (!(content.equals(""))) {
                        if (uploadPictures()) {
                            // After uploads, newlines become <br> and the site host prefix added
                            // for display is stripped, so the saved content keeps the relative
                            // image paths the server sent.
                            String contentEdit = getNewContentImg(content.replaceAll("\n", "<br>"));
                            String path = HomeUrlPath.SAVESUBPOST;
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("reply_id", sReply_id);
                            params.put("content", contentEdit);
                            // The TIEPOSTs result goes to cancelCollectResult1, which reloads page
                            // 1 on success.
                            homeImp.search(PostDetailActivity.this, handler, path, params, TIEPOSTs);
                            // Dismissed only when every upload succeeded; on failure the popup
                            // stays open with its text so the user can send again.
                            menuWindow.dismiss();
                        }
                    } else {
                        Toast.makeText(PostDetailActivity.this, "请输入回复内容", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_insetig:
                    // Opens the gallery; the chosen image comes back in onActivityResult under
                    // PICK_PIC and is inserted at the cursor.
                    getImage();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Click listener for the popup when writing a new reply to the post or to a reply row.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_comm:
                    content = et_count.getText().toString();
                    if (!(content.equals(""))) {
                        if (uploadPictures()) {
                            // 提交回复楼主
                            getSAVEFORUMREPLY(sId, sReply_id, content, TIEPOSTs);
                            menuWindow.dismiss();
                        }
                    } else {
                        Toast.makeText(PostDetailActivity.this, "请输入回复内容", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_insetig:
                    getImage();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postdetail_view_fragment);
        // Universal Image Loader serves the author's head image: rounded corners of radius 90,
        // stretched to the view, with a placeholder for an empty URI and caching in memory and on
        // disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ico_my_top_head_none)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // Volley queue and an ImageLoader backed by HomeBitmapCache, used only for the VIP icon.
        mQueue = SingleRequestQueue.getRequestQueue(this);
        mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new HomeBitmapCache());
        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_backname = (TextView) findViewById(R.id.tv_backname);
        homeImp = new HomeImplement();
        hdList = (AutoListView) findViewById(R.id.listView);
        ll_huifu = (LinearLayout) findViewById(R.id.ll_huifu);
        ll_huifu.setOnClickListener(this);
        // Without extras, sId stays null and a toast is shown, but the startup request below is
        // still sent.
        if (getIntent().getExtras() != null) {
            sId = getIntent().getExtras().getString("entity_id");
        } else {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
        }
        // An empty user_id means no user is logged in; every rate and reply click tests for it.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        // The post itself is shown in this header view above the reply rows, and its edit, delete
        // and rating views report to onClick.
        View v = LayoutInflater.from(this).inflate(R.layout.post_head_fragment, null);
        tv_username = (TextView) v.findViewById(R.id.tv_username);
        tv_forum = (TextView) v.findViewById(R.id.tv_forum);
        tv_dateline = (TextView) v.findViewById(R.id.tv_dateline);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_praise_num = (TextView) v.findViewById(R.id.tv_praise_num);
        tv_criticise_num = (TextView) v.findViewById(R.id.tv_criticise_num);
        tv_reply_num = (TextView) v.findViewById(R.id.tv_reply_num);
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        iv_vip_level = (ImageView) v.findViewById(R.id.iv_vip_level);
        ll_praise_num = (LinearLayout) v.findViewById(R.id.ll_praise_num);
        ll_criticise_num = (LinearLayout) v.findViewById(R.id.ll_criticise_num);
        ll_reward = (LinearLayout) v.findViewById(R.id.ll_reward);
        tv_reward = (TextView) v.findViewById(R.id.tv_reward);
        tv_from = (TextView) v.findViewById(R.id.tv_from);
        ll_operable = (LinearLayout) v.findViewById(R.id.ll_operable);
        tv_bjtz = (TextView) v.findViewById(R.id.tv_bjtz);
        tv_sctz = (TextView) v.findViewById(R.id.tv_sctz);
        tv_bjtz.setOnClickListener(this);
        tv_sctz.setOnClickListener(this);
        ll_praise_num.setOnClickListener(this);
        ll_criticise_num.setOnClickListener(this);
        webview = (WebView) v.findViewById(R.id.webview);
        /**
         * 上拉加载
         */
        hdList.addHeaderView(v);
        hdList.setOnRefreshListener(this);
        hdList.setOnLoadListener(this);
        adapter = new PostDetailAdapter(PostDetailActivity.this, items, mListener);
        hdList.setAdapter(adapter);

        // The startup check runs before any list load: telCode calls initData only when the codes
        // match or the server code is empty.
        tel_code = sp.getString("tel_code", "");
        String path = HomeUrlPath.GETMOBILEIMEI;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        homeImp.search(PostDetailActivity.this, handler, path, params, TEL_CODE);
    }

    /**
     * Returns false and shows a toast when there is no active network or it is not connected,
     * otherwise true.
     */
    boolean checkNet() {
        boolean isNet = true;
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
            isNet = false;
        } else {
            isNet = true;
        }
        return isNet;
    }

    @Override
    public void onClick(View v) {
        // Handles the back button and the header's edit, delete, rate and reply views for the main
        // post.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bjtz:
                // Editing the main post opens ReleasePostActivity with post_id ZId; a RESULT_OK
                // return under CHANGE triggers onRefresh.
                intent = new Intent(this, ReleasePostActivity.class);
                intent.putExtra("post_id", ZId);
                startActivityForResult(intent, CHANGE);
                break;
            case R.id.tv_sctz:
                // Same button layout as the reply delete dialog. The confirm button sends
                // DELETEMAINPOST under TIEPOSTss, and cancelCollectResult2 closes this screen on
                // success.
                new android.app.AlertDialog.Builder(this).setTitle("确定要删除帖子吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }

                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String path = HomeUrlPath.DELETEMAINPOST;
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("post_id", ZId);
                        params.put("user_id", userId);
                        homeImp.search(PostDetailActivity.this, handler, path, params, TIEPOSTss);
                    }
                }).show();
                break;
            case R.id.ll_praise_num:
                if (!"".equals(userId)) {
                    // The TIEPOST result goes to cancelCollectResult, which on success refetches
                    // the post under CHANGE to update only the counters.
                    getForumOperat(ZId, "1", "post", TIEPOST);
                } else {
                    Toast.makeText(this, "登录后才能评价", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_criticise_num:
                if (!"".equals(userId)) {
                    getForumOperat(ZId, "2", "post", TIEPOST);
                } else {
                    Toast.makeText(this, "登录后才能评价", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_huifu:
                if (!"".equals(userId)) {
                    // Reset to "0" so a reply from the bar targets the post, not a row chosen
                    // earlier.
                    sReply_id = "0";
                    menuWindow = new CodePopupWindow(PostDetailActivity.this, itemsOnClick);
                    // 设置layout在PopupWindow中显示的位置
                    menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    menuWindow.showAtLocation((View) PostDetailActivity.this.findViewById(R.id.main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    View view = menuWindow.getContentView();
                    et_count = (EditText) view.findViewById(R.id.et_counts);
                    et_count.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            et_count.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mImgViewWidth = et_count.getWidth(); // 获取imgViewer的宽
                            mInsertedImgWidth = (int) (mImgViewWidth * 0.8f); // 设置插入图片的显示宽度
                        }
                    });
                } else {
                    Toast.makeText(this, "登录后才能回复", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    // 刷新加载
    @Override
    public void onLoad() {
        // Called by AutoListView for the next page.
        loadData(MORE);
    }

    @Override
    public void onRefresh() {
        loadData(REFRESH);
    }

    // 加载数据
    private void initData() {
        loadData(REFRESH);
    }

    /**
     * The parameter is the mode, not the list. Example: a refresh sets page 1; two later loads
     * request pages 2 and 3.
     */
    private void loadData(int items) {
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.obtainMessage().what = items;
        if (items == REFRESH) {
            page = 1;
        } else if (MORE == items) {
            page++;
        }
        getData(items);
    }

    private int page = 1;

    /**
     * 查看贴子详情
     *
     * @param what
     */
    public void getData(int what) {
        String path = HomeUrlPath.POSTVIEW;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", sId);
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("rows", "10");
        homeImp.search(this, handler, path, params, what);
    }

    /**
     * Sends a rating. type is "1" or "2", flag is "post" or "reply", and what selects the result
     * handler.
     */
    public void getForumOperat(String post_id, String type, String flag, int what) {
        String path = HomeUrlPath.FORUMOPERATE;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", post_id);
        params.put("type", type);
        params.put("flag", flag);
        params.put("user_id", userId);
        homeImp.search(this, handler, path, params, what);
    }

    public void getImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PIC);
    }

    public void getSAVEFORUMREPLY(String post_id, String reply_id, String content, int what) {
        Log.i("tag", "content=" + content);
        // Example: "a\nb" is sent as "a<br>b".
        content = content.replaceAll("\n", "<br>");
        String path = HomeUrlPath.SAVEFORUMREPLY;
        Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", post_id);
        params.put("reply_id", reply_id);
        params.put("content", content);
        params.put("user_id", userId);
        homeImp.search(this, handler, path, params, what);
    }

    /**
     * Prepares post HTML for the WebView. For an absolute src, the image gets width 50% and height
     * auto unless its path is under the editor dialogs folder or it comes from the emoticon host.
     * A relative src, unless from the emoticon host, is prefixed with the site host and then sized
     * the same way unless it is under the dialogs folder. For example, "/upload/a.jpg" gains the
     * host prefix and width 50%. Returns Jsoup's full document HTML.
     */
    public static String getNewContent(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            if (element.attr("src").contains("http://") || element.attr("src").contains("https://")) {
                Logger.e(TAG, "======element.attr=====" + element.attr("src"));
                if (!(element.attr("src").contains("//Data/ueditor/dialogs/"))
                        && !(element.attr("src").contains("/Data/ueditor/dialogs/"))
                        && !(element.attr("src").contains("http://img.baidu.com/hi/"))) {
                    element.attr("width", "50%").attr("height", "auto");
                }
            } else {
                if (!(element.attr("src").contains("http://img.baidu.com/hi/"))) {
                    element.attr("src", "http://www.edu-site.example" + element.attr("src"));
                    if (!(element.attr("src").contains("//Data/ueditor/dialogs/"))
                            && !(element.attr("src").contains("/Data/ueditor/dialogs/"))) {
                        element.attr("width", "50%").attr("height", "auto");
                    }
                }
            }
        }
        return doc.toString();
    }

    /**
     * Same host prefixing as getNewContent but without resizing; each img src, prefixed or not, is
     * appended to Surl. Surl must be non-null before the call.
     */
    public static String getNewContents(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            if (element.attr("src").contains("http://") || element.attr("src").contains("https://")) {
                Logger.e(TAG, "======element.attr=====" + element.attr("src"));
                if (!(element.attr("src").contains("//Data/ueditor/dialogs/"))
                        && !(element.attr("src").contains("/Data/ueditor/dialogs/"))
                        && !(element.attr("src").contains("http://img.baidu.com/hi/"))) {

                }
            } else {
                if (!(element.attr("src").contains("http://img.baidu.com/hi/"))) {
                    element.attr("src", "http://www.edu-site.example" + element.attr("src"));
                    if (!(element.attr("src").contains("//Data/ueditor/dialogs/"))
                            && !(element.attr("src").contains("/Data/ueditor/dialogs/"))) {
                    }
                }
            }
            // Added after prefixing and in tag order, so the n-th entry matches the n-th img tag
            // that the regex in cancelCollectResultEDITSUBPOST replaces in the returned HTML.
            Surl.add(element.attr("src"));
        }
        return doc.toString();
    }

    /**
     * Reverses the display prefixing before saving. Any src containing the site host has it
     * removed, so host plus "/upload/a.jpg" becomes "/upload/a.jpg"; emoticon sources are left as
     * they are.
     */
    public static String getNewContentImg(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            if (!(element.attr("src").contains("http://img.baidu.com/hi/"))) {
                if (element.attr("src").contains("http://www.edu-site.example")) {
                    element.attr("src", element.attr("src").replaceAll("http://www.edu-site.example", ""));
                }
            }
        }
        return doc.toString();
    }

    @SuppressWarnings({"deprecation", "unused"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mdata) {
        super.onActivityResult(requestCode, resultCode, mdata);
        if (resultCode == RESULT_OK) {
            if (requestCode == CHANGE) {
                onRefresh();
            }
            if (requestCode == PICK_PIC) {
                if (mdata == null) {
                    Toast.makeText(this, "请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 图片url，这里的uri是content的uri
                Uri uri = mdata.getData();
                String img_path;
                // A URI with an authority is looked up through the content resolver for its file
                // path in the DATA column; otherwise the URI path itself is used.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // An empty cursor or a missing DATA column ends with a toast; the cursor is
                    // closed on both paths.
                    if (!cursor.moveToFirst() || columnIndex < 0) {
                        cursor.close();
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    img_path = cursor.getString(columnIndex);
                    cursor.close();
                } else {
                    // Uri.getPath()：/external/images/media/1028
                    img_path = uri.getPath();
                }

                // The bitmap is decoded from the URI. img_path is only used to read the rotation
                // and as the src text.
                Bitmap bm = getOriginalBitmap(uri);
                if (bm == null) {
                    Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                int degree = ImageUtil.readPictureDegree(img_path);
                Bitmap bitMap = ImageUtil.rotaingImageView(degree, bm);
                // The file path becomes the src of the img tag under the span, and uploadPictures
                // later finds it in the editor text and uploads that file.
                insertIntoEditText(getBitmapMime(bitMap, img_path));

            }
        }
    }

    /**
     * Returns null for a null URI or when decoding throws, and the caller shows a toast in that
     * case.
     */
    private Bitmap getOriginalBitmap(Uri uri) {
        if (null == uri) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {
            Log.e(TAG, "Media.getBitmap failed", e);
        }
        return bitmap;

    }

    @SuppressWarnings({"unused", "deprecation"})
    private void insertData() {
        // Rebuilds an edited reply in order. Text pieces are inserted at once, and image pieces
        // start an asynchronous load that inserts the bitmap when it completes.
        if (mContentList.size() > 0) {
            for (final String number : mContentList) {
                if (number.indexOf("☆") != -1) {
                    String url = number.replaceAll("☆", "");
                    final Editable editable = et_count.getEditableText();
                    int selectionStart = et_count.getSelectionStart();
                    // Position and Editable are recorded now because the image finishes loading
                    // later; onLoadingComplete looks them up by URL.
                    indexs.put(url, selectionStart);
                    edits.put(url, editable);
                    ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            SpannableString ss = insertBitmap(imageUri, loadedImage, edits.get(imageUri),
                                    indexs.get(imageUri));
                            Logger.e(TAG, "======et_count.getText().toString()=====" + et_count.getText().toString());
                        }
                    });
                } else {
                    // Text pieces are HTML and go through Html.fromHtml; they are appended when
                    // the cursor lies outside the text, otherwise inserted at it.
                    SpannableString ss = new SpannableString(number);
                    int index = et_count.getSelectionStart();
                    Editable edit_text = et_count.getEditableText();
                    if (index < 0 || index >= edit_text.length()) {
                        edit_text.append(Html.fromHtml(number));
                    } else {
                        edit_text.insert(index, Html.fromHtml(number));
                    }

                }

            }
        }
    }

    /**
     * Puts a scaled image span between line breaks at index. Trace with index in range: "\n" is
     * inserted, ss is inserted before it, then another "\n" before ss, leaving "\n", ss, "\n".
     * Scaling works as in getBitmapMime.
     */
    private SpannableString insertBitmap(String filenurl, Bitmap bitmap, Editable editable, int index) {

        SpannableString spannableString = new SpannableString("\n");
        editable.insert(index, spannableString);
        String str = "<img src=\"" + filenurl + "\" /> ";
        SpannableString ss = new SpannableString(str);

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        int scaledW = 200;
        if (bitmapW >= scaledW) {
            float sx = (float) scaledW / bitmapW;
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sx); // 按比例缩放
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
        }
        ImageSpan span = new ImageSpan(PostDetailActivity.this, bitmap);
        ss.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (index < 0 || index >= editable.length()) {
            editable.append(ss);
        } else {
            editable.insert(index, ss);
        }
        editable.insert(index, spannableString);
        return ss;
    }

    // 插入图片到EditText
    private void insertIntoEditText(SpannableString ss) {
        // Inserts at the cursor, resets the text, then places the cursor just after the inserted
        // span so the next image or text follows it.
        Editable et = et_count.getText();
        int start = et_count.getSelectionStart();
        et.insert(start, ss);
        et_count.setText(et);
        et_count.setSelection(start + ss.length());
    }

    /**
     * Builds an img tag text covered by one ImageSpan, so the editor shows the picture while its
     * string form keeps the tag. Bitmaps 200 px wide or wider are scaled to 200 px wide, keeping
     * their aspect ratio; for example 1000x750 scales by 0.2 to 200x150, and 150x100 is kept as it
     * is.
     */
    private SpannableString getBitmapMime(Bitmap bitmap, String filenurl) {
        String str = "<img src=\"" + filenurl + "\" /> ";
        SpannableString ss = new SpannableString(str);
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        int scaledW = 200;
        if (bitmapW >= scaledW) {
            float sx = (float) scaledW / bitmapW;
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sx); // 按比例缩放
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
        }
        ImageSpan span = new ImageSpan(PostDetailActivity.this, bitmap);
        ss.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private Editable getEditableText() {
        return null;
    }

    private void downloadHeads(String head) {
        // Loads the author head into iv_head with the rounded options built in onCreate.
        imageLoader.displayImage(head, iv_head, options);
    }

    /**
     * Default and error image ids of 0 leave the icon without a placeholder.
     */
    public void initVipImage(String vip_level) {
        com.android.volley.toolbox.ImageLoader.ImageListener imageListener = com.android.volley.toolbox.ImageLoader
                .getImageListener(iv_vip_level, 0, 0);
        mImageLoader.get(vip_level, imageListener);
    }

    private final static int TOP_EDITSUBPOST = 0x06e;

    /**
     * Created with the activity on the main thread, so every case may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // LOADING, ERROR and SUCC show and hide the progress dialog from DialogUtil; ERROR
                // also ends the list's pending load with no results.
                case LOADING:
                    dialog = DialogUtil.queryProgrees(PostDetailActivity.this);
                    break;
                case ERROR:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    hdList.setResultSize(0, false);
                    break;
                case SUCC:
                    dialog.dismiss();
                    break;
                // Both parsers read the same response: addItem returns the reply rows, and
                // addItems fills the header. A null list reports zero results and leaves the
                // cleared list empty.
                case REFRESH:
                    List<Map<String, String>> items_s = addItem((String) msg.obj);
                    results = addItems((String) msg.obj);
                    hdList.onRefreshComplete();
                    PostDetailActivity.items.clear();
                    if (items_s != null) {
                        PostDetailActivity.items.addAll(items_s);
                        hdList.setResultSize(items_s.size());
                        adapter.notifyDataSetChanged();
                        hdList.setSelection(0);
                    } else {
                        hdList.setResultSize(0, false);
                    }
                    break;
                // Appends the next page to the shared list; a null result reports no more rows.
                case MORE:
                    List<Map<String, String>> moreItems = addItem((String) msg.obj);
                    hdList.onLoadComplete();
                    if (moreItems != null) {
                        PostDetailActivity.items.addAll(moreItems);
                        hdList.setResultSize(moreItems.size(), true);
                        adapter.notifyDataSetChanged();
                    } else {
                        hdList.setResultSize(0, false);
                    }
                    break;
                case TIEPOST:
                    cancelCollectResult((String) msg.obj);
                    break;
                case CHANGE:
                    CHANDGEFORMOPERATE((String) msg.obj);
                    break;
                case TIEREPLYOne:
                    changgeReply(1, (String) msg.obj);
                    break;
                case TIEREPLYTwo:
                    changgeReply(2, (String) msg.obj);
                    break;
                case TIEPOSTs:
                    cancelCollectResult1((String) msg.obj);
                    break;
                case TIEPOSTss:
                    cancelCollectResult2((String) msg.obj);
                    break;
                case TOP_EDITSUBPOST:
                    cancelCollectResultEDITSUBPOST((String) msg.obj);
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
     * When the server's code is non-empty and differs from the stored one, the
     * "com.telcodeFragment" broadcast and a long toast are sent and the post is not loaded. An
     * empty or equal code loads page 1.
     */
    private void telCode(String str) {
        JSONObject object;
        try {
            Logger.e(TAG, "===========object============" + str);
            object = new JSONObject(str);
            String color = (String) object.get("code");
            if (!(color.equals(tel_code)) && !("".equals(color))) {
                Intent intent = new Intent();
                intent.setAction("com.telcodeFragment");
                sendBroadcast(intent);
                Toast.makeText(PostDetailActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
            } else {
                initData();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * On status 1, the row's count is incremented as text, for example "4" becomes "5". The
     * server's msg is shown whatever the status.
     */
    private void changgeReply(int type, String str) {
        JSONObject object;
        try {
            object = new JSONObject(str);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");
            if (status == 1) {
                if (type == 1) {
                    items.get(positionId).put("praise_num",
                            Integer.parseInt(items.get(positionId).get("praise_num")) + 1 + "");
                    adapter.notifyDataSetChanged();
                }
                if (type == 2) {
                    items.get(positionId).put("criticise_num",
                            Integer.parseInt(items.get(positionId).get("criticise_num")) + 1 + "");
                    adapter.notifyDataSetChanged();
                }
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Handles the CHANGE refetch: only the two header counters are updated from "info", and the
     * reply list is left alone.
     */
    private void CHANDGEFORMOPERATE(String str) {
        JSONObject object;
        try {
            object = new JSONObject(str).getJSONObject("info");
            String praiseNum = object.getString("praise_num");
            String criticiseNum = object.getString("criticise_num");
            tv_praise_num.setText(praiseNum + "");
            tv_criticise_num.setText(criticiseNum + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * After rating the main post, status 1 refetches the post under CHANGE to show the new counts.
     */
    private void cancelCollectResult(String str) {
        JSONObject object;
        try {
            object = new JSONObject(str);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");
            if (status == 1) {
                getData(CHANGE);
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shared result for saving, editing and deleting a reply; status 1 reloads from page 1.
     */
    private void cancelCollectResult1(String str) {
        JSONObject object;
        try {
            object = new JSONObject(str);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");
            if (status == 1) {
                onRefresh();
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void cancelCollectResult2(String str) {
        JSONObject object;
        try {
            object = new JSONObject(str);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");
            if (status == 1) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens the edit popup prefilled with the reply's content; empty or missing content opens
     * nothing.
     */
    private void cancelCollectResultEDITSUBPOST(String str) {
        JSONObject object;
        try {
            object = new JSONObject(str);
            String content = (String) object.get("content");
            if (content != null) {
                if (!(content.equals(""))) {
                    menuWindow = new CodePopupWindow(PostDetailActivity.this, itemsOnClicks);
                    // 设置layout在PopupWindow中显示的位置
                    menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    menuWindow.showAtLocation((View) PostDetailActivity.this.findViewById(R.id.main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    View view = menuWindow.getContentView();
                    et_count = (EditText) view.findViewById(R.id.et_counts);
                    // Recreated for each edit so that image indexes start at 0 for this reply.
                    Surl = new ArrayList<String>();
                    mContentList = new ArrayList<>();
                    String newContents = getNewContents(content);
                    // A relative image src gains the host prefix in getNewContents, so images
                    // normally send this branch down the split path.
                    if (newContents.contains("http://")) {
                        Logger.e(TAG, "======et_count111111111=====" + et_count.getText().toString());
                        // 把每张图片替换成占位标记，再按标记切分出文字段和图片
                        String regex = "<(img|IMG)(.*?)(/>|></img>|>)";
                        content = newContents.replaceAll(regex, "☆[图片]☆");
                        // Example: "hi<img src=a>bye" becomes "hi☆[图片]☆bye", splits to "hi",
                        // "[图片]", "bye", and yields mContentList "hi", Surl[0]+"☆", "bye".
                        String[] words = content.split("☆");
                        imageIndex = 0;
                        for (int i = 0; i < words.length; i++) {
                            Logger.e(TAG, "======all=====" + words[i]);
                            if ("[图片]".equals(words[i])) {
                                mContentList.add(Surl.get(imageIndex) + "☆");
                                imageIndex++;
                            } else {
                                mContentList.add(words[i]);
                            }
                        }
                        insertData();
                    } else {
                        et_count.setText(Html.fromHtml(getNewContents(content)));
                        Logger.e(TAG, "======et_count=====" + et_count.getText().toString());
                    }
                    Logger.e(TAG, "======et_count.getText().toString()=====" + et_count.getText().toString());

                    et_count.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            et_count.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mImgViewWidth = et_count.getWidth(); // 获取imgViewer的宽
                            mInsertedImgWidth = (int) (mImgViewWidth * 0.8f); // 设置插入图片的显示宽度
                        }
                    });
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fills the header from the response's "info" object, stores ZId and loads the post body into
     * the WebView. Any parse failure is caught and logged, leaving the header partly filled.
     */
    public List<Map<String, String>> addItems(String result) {
        if (result == null) {
            return null;
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        try {
            JSONObject objecta = (JSONObject) new JSONObject(result).get("info");
            String entity_id = objecta.getString("entity_id");
            String header = objecta.getString("header");
            String username = objecta.getString("username");
            String vip_level = objecta.getString("vip_level");
            String vip_icon = objecta.getString("vip_icon");
            String title = objecta.getString("title");
            String content = objecta.getString("content");
            String dateline = objecta.getString("dateline");
            String forum = objecta.getString("forum");
            String praise_num = objecta.getString("praise_num");
            String criticise_num = objecta.getString("criticise_num");
            String reply_num = objecta.getString("reply_num");
            String reward = objecta.getString("reward");
            String from = objecta.getString("from");
            Integer operable = (Integer) objecta.get("operable");
            // ZId must be set here before the header's edit, delete and rate actions can target
            // the post.
            ZId = entity_id;
            tv_username.setText(username);
            // An operable value of 0 hides the edit and delete views.
            if (operable == 0) {
                ll_operable.setVisibility(View.GONE);
            } else {
                ll_operable.setVisibility(View.VISIBLE);
            }
            // A reward of "0" hides the reward row.
            if ("0".equals(reward) || reward == null) {
                ll_reward.setVisibility(View.GONE);
            } else {
                ll_reward.setVisibility(View.VISIBLE);
                tv_reward.setText(reward);
            }
            downloadHeads(header);
            initVipImage(vip_icon);
            WebSettings webSettings = webview.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //适应手机屏幕
            webSettings.setUseWideViewPort(true);    //将图片调整到适合webView的大小
            webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小

            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webview.requestFocus();
            webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // The name "imagelistner" must match the object that addImageClickListner's script
            // calls.
            webview.addJavascriptInterface(new J2NBridgeManager(this), "imagelistner");
            webview.setWebViewClient(new MyWebViewClient());
            webview.setDownloadListener(new MyWebViewDownLoadListener());
            // getNewContent sizes the images, then Jsoup.clean keeps only the relaxed whitelist
            // plus style attributes on every element.
            webview.loadDataWithBaseURL("", Jsoup.clean(getNewContent(content),
                    Whitelist.relaxed().addAttributes(":all", "style")), "text/html", "UTF-8", "");
            // org.json's getString returns the text "null" for a JSON null, so that value is
            // handled like an empty forum.
            if (forum == null || "null".equals(forum) || "".equals(forum)) {
                tv_backname.setText("帖子");
                tv_forum.setText("");
            } else {
                tv_backname.setText(forum);
                tv_forum.setText(forum);
            }
            tv_dateline.setText(dateline);
            tv_title.setText(title);
            tv_praise_num.setText(praise_num);
            tv_criticise_num.setText(criticise_num);
            tv_from.setText(from);
            tv_reply_num.setText("精彩评论(" + reply_num + ")");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return items;

    }

    /**
     * Every link in the post opens outside the WebView, and each finished page gets image click
     * handlers.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PostDetailActivity.this.startActivity(intent);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Runs after the document exists, so the script can find every img element.
            addImageClickListner();
        }
    }

    /**
     * Downloads started in the post are handed to an ACTION_VIEW intent for the URL.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

    }

    /**
     * Must run after each page load, because a new document drops the handlers.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webview.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  {"
                + "    objs[i].onclick=function()  "
                + "    {  "
                + "        imagelistner.openImage(this.src);  "
                + "    }  " + "}" + "})()");
    }

    /**
     * Object exposed to page JavaScript; openImage opens ShowWebImageActivity for the tapped image
     * URL.
     */
    public class J2NBridgeManager {
        private Context context;

        public J2NBridgeManager(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String imageUrl) {
            System.out.println(imageUrl);
            Intent intent = new Intent();
            intent.putExtra("image", imageUrl);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
            System.out.println(imageUrl);
        }
    }

    /**
     * Uploads one local image with HttpUtil under the field name "image". On status 1, every
     * occurrence of the path in content is replaced by msg; for example "<img
     * src=\"/sdcard/a.jpg\" />" then carries the server value. Returns false on any other status
     * or on an exception, which also shows a toast.
     */
    public boolean uploadPicture(String filenurl) {
        System.out.println("===filenurl内容====" + filenurl);
        File file = new File(filenurl);
        try {
            String result = HttpUtil.postRequestWithFile1(IndividualUrlPath.SAVEPOSTIMAGE, "image", file);
            JSONObject object = new JSONObject(result);
            Integer status = (Integer) object.get("status");
            String msg = (String) object.get("msg");
            if (status == 1) {
                content = content.replace(filenurl, msg);
                System.out.println("===EditText内容====" + content);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "帖子上传失败请重新提交", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false as soon as one upload fails, otherwise true, including when content has no
     * images.
     */
    private boolean uploadPictures() {
        boolean bool = false;
        System.out.println("===EditText内容====" + content);
        // The greedy ".*" makes several tags on one line a single match, and the inner loop walks
        // every src inside it. Newlines end a match.
        String regexs = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
        Pattern p_image = Pattern.compile(regexs, Pattern.CASE_INSENSITIVE);
        Matcher m_image = p_image.matcher(content);
        while (m_image.find()) {
            String str = m_image.group();
            // Captures the src value without an opening quote, stopping at a quote, ">" or
            // whitespace; `src="/sdcard/a.jpg" />` gives "/sdcard/a.jpg".
            String regexs1 = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
            Pattern p_image1 = Pattern.compile(regexs1);
            Matcher m_image1 = p_image1.matcher(str);
            while (m_image1.find()) {
                System.out.println("===1111EditText内容====" + m_image1.group(1));
                if (!(m_image1.group(1).contains("http://www.edu-site.example")
                        || m_image1.group(1).contains("http://img.baidu.com/hi")
                        || m_image1.group(1).startsWith("http://")
                        || m_image1.group(1).startsWith("https://"))) {
                    if (!uploadPicture(m_image1.group(1))) {
                        Toast.makeText(getApplicationContext(), "帖子上传失败请重新提交", Toast.LENGTH_SHORT).show();
                        return bool;
                    }
                } else {
                    bool = true;
                }
            }
        }
        bool = true;
        return bool;
    }

    /**
     * Builds one map per reply, with the nested reply_reply fields stored under
     * "reply_reply_"-prefixed keys. Every element needs a reply_reply object, and a missing key
     * throws, which is caught and returns the rows parsed before it. A null input returns null,
     * and an empty array returns an empty list.
     */
    public List<Map<String, String>> addItem(String result) {
        if (result == null) {
            return null;
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        try {
            JSONArray jsonArray = (JSONArray) new JSONObject(result).get("reply");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject object = ((JSONObject) jsonArray.get(i));
                    JSONObject object_reply = (JSONObject) object.get("reply_reply");
                    map.put("reply_reply_username", object_reply.getString("username"));
                    map.put("reply_reply_dateline", object_reply.getString("dateline"));
                    map.put("reply_reply_content", object_reply.getString("content"));
                    map.put("entity_id", object.getString("entity_id"));
                    map.put("header", object.getString("header"));
                    map.put("username", object.getString("username"));
                    map.put("vip_level", object.getString("vip_level"));
                    map.put("vip_icon", object.getString("vip_icon"));
                    map.put("content", object.getString("content"));
                    map.put("dateline", object.getString("dateline"));
                    map.put("praise_num", object.getString("praise_num"));
                    map.put("criticise_num", object.getString("criticise_num"));
                    // operable is stored as text like every other value, so the adapter reads each
                    // field as a string.
                    map.put("operable", object.getInt("operable") + "");
                    items.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "json数据转换错误");
        }
        return items;

    }
}
