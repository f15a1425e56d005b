/*
 * Runs the settings screen: it loads saved preferences and the signed-in user, shows cache size,
 * app version, download folder and two mobile-data toggles, and routes each row tap to another
 * screen or action. The update check passes through mHandler as a chain of messages: network
 * check, version fetch by NewCheckVersionTask (which may follow an HTML redirect and fetch again),
 * update popup, then a background APK download whose progress returns as DOWN_PRECENCE messages
 * before the installer opens. Fields such as updateInfoBean, version, loadingDialog, isCancel and
 * the progress TextViews are written in one step and read in a later one, so the steps must run in
 * that order. onCreate also sends a request whose reply is checked to detect a login on another
 * device.
 */
package com.zallelin.Individual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.MyApplication;
import com.zallelin.R;
import com.zallelin.util.CustomDialog;
import com.zallelin.util.DownLoadManager;
import com.zallelin.util.FileUtil;
import com.zallelin.util.HttpRequest;
import com.zallelin.util.ToolUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：设置界面
 */
@SuppressLint("HandlerLeak")
public class MySetActivity extends Activity implements View.OnClickListener {

    /**
     * Declared for logging; the methods below pass literal tags to Log instead.
     */
    private static final String TAG = "MySetActivity";
    private LinearLayout ll_cache; // 清理缓存
    private TextView tv_cache;
    private LinearLayout ll_myHelp; // 帮助中心
    private LinearLayout ll_information; // 账号信息管理
    private LinearLayout ll_my_download; // 我的离线
    private LinearLayout ll_check_update; // 检查版本更新
    private TextView tv_current_version;
    private LinearLayout ll_about; // 关于我们
    private LinearLayout ll_suggest; // 意见反馈
    private LinearLayout ll_download_path;
    private TextView tv_download_path;
    /**
     * Checked means mobile-network playback is off; the listener stores the inverse of isChecked
     * under "is_allow_watch".
     */
    private ToggleButton tb_is_allow_watch; // 使用2G/3G/4G网络时是否允许观看视频（有流量，请注意）
    /**
     * Same inverted rule as tb_is_allow_watch, stored under "is_allow_download".
     */
    private ToggleButton tb_is_allow_download; // 使用2G/3G/4G网络时是否允许下载视频（有流量，请注意）
    private Button bn_login_out; // 退出登录

    /**
     * "login" supplies user_id and tel_code; "myset" holds download_path, path_type and the two
     * allow flags.
     */
    private SharedPreferences spLogin;
    private SharedPreferences spMySet;

    private ImageView iv_back;
    /**
     * Empty string when nobody is signed in; onClick and initViews test for "" to gate login-only
     * rows and the logout button.
     */
    private String userId;
    /**
     * Read from the launching Intent and used only to choose the result code in showDialog; it may
     * be null, which matches no branch there.
     */
    private String userLoginType; // 登录类型：common(无三方登录)、qq、sina、weixin
    /**
     * Copies of the saved allow flags, read once in initData and used only to set the initial
     * toggle states.
     */
    boolean isAllowWatch;
    boolean isAllowDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set);

        // initData must run first because initViews reads userId and the allow flags, and
        // initDefaultPath needs tv_download_path, which initViews binds.
        initData();
        initViews();
        initDefaultPath();
    }

    /**
     * 初始化保存路径
     */
    private void initDefaultPath() {
        // A saved path wins; otherwise a default under external storage is created and saved, so
        // the default logic runs only until a path is stored.
        String path = spMySet.getString("download_path", "");
        if (!"".equals(path)) {
            tv_download_path.setText(path);
        } else {
            // If storage is not mounted nothing is saved and the label keeps its layout text, so
            // the default is tried again on the next launch.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdCard = Environment.getExternalStorageDirectory()
                        .getPath();
                // mkdirs creates any missing parent folders; its result is not checked.
                File file = new File(sdCard + "/mingri/download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                tv_download_path.setText(sdCard + "/mingri/download");
                // Two separate editors commit one after the other, so path_type and download_path
                // are written as two independent writes.
                spMySet.edit().putInt("path_type", 0).commit();
                spMySet.edit().putString("download_path", sdCard + "/mingri/download").commit();
            }
        }
    }

    private void initViews() {
        ll_cache = (LinearLayout) findViewById(R.id.ll_cache);
        tv_cache = (TextView)findViewById(R.id.tv_cache);
        // Shows the combined size of the internal files, cache and external cache folders, as
        // computed by getCacheSize.
        tv_cache.setText(getCacheSize());

        ll_myHelp = (LinearLayout) findViewById(R.id.ll_help);
        ll_information = (LinearLayout) findViewById(R.id.ll_information);
        ll_my_download = (LinearLayout) findViewById(R.id.ll_my_download);
        ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        ll_suggest = (LinearLayout) findViewById(R.id.ll_suggest);
        ll_download_path = (LinearLayout) findViewById(R.id.ll_download_path);
        tv_download_path = (TextView) findViewById(R.id.tv_download_path);
        bn_login_out = (Button) findViewById(R.id.bn_login_out);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_current_version = (TextView) findViewById(R.id.tv_current_version);
        tb_is_allow_watch = (ToggleButton) findViewById(R.id.tb_is_allow_watch);
        tb_is_allow_download = (ToggleButton) findViewById(R.id.tb_is_allow_download);
        // getVersionName returns "" when the package lookup fails, so the label then shows only
        // the prefix.
        tv_current_version.setText("当前版本" + getVersionName());

        ll_cache.setOnClickListener(this);
        ll_myHelp.setOnClickListener(this);
        ll_information.setOnClickListener(this);
        ll_my_download.setOnClickListener(this);
        ll_check_update.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_suggest.setOnClickListener(this);
        bn_login_out.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_download_path.setOnClickListener(this);
        // Both toggles share one listener class that switches on the view id; it is attached
        // before setChecked below, so restoring the checked state writes the same inverted value
        // back to "myset".
        tb_is_allow_watch.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        tb_is_allow_download.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        // The logout button appears only when a user id is stored.
        if (!"".equals(userId)) {
            bn_login_out.setVisibility(View.VISIBLE);
        } else {
            bn_login_out.setVisibility(View.GONE);
        }
        // toggle按钮设置设否允许非wifi下观看、下载
        if (isAllowWatch) {
            // A stored true (allowed) leaves the toggle unchecked; a stored false, which is also
            // the default, checks it.
            tb_is_allow_watch.setChecked(false);
        } else {
            tb_is_allow_watch.setChecked(true);
        }
        if (isAllowDownload) {
            tb_is_allow_download.setChecked(false);
        } else {
            tb_is_allow_download.setChecked(true);
        }
    }

    /**
     * Reads intent and preference state, then starts the device-login check; the reply comes back
     * to mHandler with what == TEL_CODE and is handled by telCode.
     */
    private void initData() {
        userLoginType = getIntent().getStringExtra("userLoginType");
        spMySet = getSharedPreferences("myset", Activity.MODE_PRIVATE);
        spLogin = getSharedPreferences("login", Activity.MODE_PRIVATE);
        userId = spLogin.getString("user_id", "");
        isAllowWatch = spMySet.getBoolean("is_allow_watch", false);
        isAllowDownload = spMySet.getBoolean("is_allow_download", false);
        // mHandler is a field initializer, so it already exists when search receives it here.
        homeImp = new HomeImplement();
        // The code stored at login; telCode compares the server's current code against it.
        tel_code = spLogin.getString("tel_code", "");
        String urls = HomeUrlPath.GETMOBILEIMEI;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        homeImp.search(this, mHandler, urls, params, TEL_CODE);
    }

    /**
     * Returns the manifest versionName for display; flag 0 asks for basic package info only.
     */
    private String getVersionName() {
        String versionName = "";
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /****************************************************************************************************
     *************************************更新升级begin**********************************
     *****************************************************************************************************/

    public static final int FILE_REQUEST_CODE = 101; // 跳转文件管理器返回码
    /** 更新对话框 */
    private PopupWindow updatePopupWindow;
    /** 更新信息JavaBean */
    private UpdateInfoBean updateInfoBean;
    /** 服务器上最新的版本名称 */
    private String version;
    /**
     * Download progress dialog; created in downLoadApk and dismissed by the download thread on
     * success or by cancelDownApkTask.
     */
    Dialog loadingDialog;
    /**
     * bn_update and btn_cancel belong to the update popup, bn_cancel to the download dialog; all
     * three are dispatched in onClick.
     */
    private Button bn_update, btn_cancel, bn_cancel;
    //更新升级

    private boolean isCancel = false;

    /**
     * what codes for mHandler; the ones used as case labels share a single switch with the MSG_
     * constants and TEL_CODE, so their values must stay distinct or the switch will not compile.
     */
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int GET_UNDATAINFO_FAIL = 3;
    private final int SDCARD_NOMOUNTED = 4;
    private final int DOWN_ERROR = 5;
    private final int DOWN_PRECENCE = 6;
    private final int CLEAN_SUC = 1001;
    private final int CLEAN_FAIL = 1002;
    /**
     * Bound by downLoadApk and written by the DOWN_PRECENCE case, so that case must not run before
     * a download dialog has been built.
     */
    private TextView tv_down_precent;
    private TextView tv_finish_size;
    private TextView tv_total_size;
    /**
     * 准备更新升级.
     */
    private static final int MSG_CHECKNET = 0x120;
    /**
     * Steps of the update check: MSG_CHECKNET tests connectivity, MSG_CHECKVER fetches the
     * configured server URL, MSG_CHECKVER_GO fetches a URL taken from an HTML redirect.
     */
    private static final int MSG_CHECKVER = 0x121;
    private static final int MSG_GET_FINISH = 0x122;
    private static final int MSG_CHECKVER_GO = 0x123;
    /**
     * Fetches the version document off the main thread and classifies it in onPostExecute, which
     * runs on the UI thread and may show a toast directly.
     */
    public class NewCheckVersionTask extends AsyncTask<String, Void, String> {
        public NewCheckVersionTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays "" when the request throws, which onPostExecute treats as a failed fetch.
            String result = "";
            String path = urls[0];
            try {
                // HttpRequest.getRequest performs the fetch of the given URL.
                result = HttpRequest.getRequest(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply sends GET_UNDATAINFO_FAIL; a non-empty reply containing
            // neither "</html>" nor "</info>" sends no message and shows nothing.
            if (result != null && !"".equals(result)) {
                if (result.contains("</html>")){
                    Log.d("===html===", "=====进入html格式==="+result);
                    // html格式
                    String[] str = result.split("<meta");
                    // Takes the text after the first "<meta" tag opener, or "" when there is none.
                    String metaHtml = str.length > 1 ? str[1] : "";
                    // For a meta text like content="0;url=X"> the value X lies between "url=" and
                    // the next quote-plus-bracket; both indexes must be found.
                    int i = metaHtml.indexOf("url=");
                    // The search for the closing quote starts after "url=", so an earlier quote in
                    // the tag is not matched.
                    int end = i < 0 ? -1 : metaHtml.indexOf("\">", i + "url=".length());
                    // A missing "url=" or closing quote is reported like a failed fetch instead of
                    // throwing from substring.
                    if (end < 0) {
                        Message failMsg = new Message();
                        failMsg.what = GET_UNDATAINFO_FAIL;
                        mHandler.sendMessage(failMsg);
                        return;
                    }
                    String url = metaHtml.substring(i + "url=".length(), end);
                    Log.d("===html=url==", "======"+str);

                    // Sends the extracted URL back through mHandler, which starts a new
                    // NewCheckVersionTask on it; a page that redirects to itself would repeat this
                    // without limit.
                    Message msg = new Message();
                    msg.what = MSG_CHECKVER_GO;
                    msg.obj = url;
                    mHandler.sendMessage(msg);

                } else if (result.contains("</info>")){
                    Log.d("===xml===", "=====进入xml格式===");
                    // Xml格式
                    // 以下信息应从服务器中获得
                    version = getXmlString(result, "<version>", "</version>");
                    // getXmlString takes each value from between its tags; version is kept in a
                    // field because updatePopupWindow shows it in the title.
                    String versioncode = getXmlString(result, "<versioncode>", "</versioncode>");
                    String url = getXmlString(result, "<url>", "</url>");
                    String description = getXmlString(result, "<description>", "</description>");
                    String content = getXmlString(result, "<content>", "</content>");
                    Log.d("==版本信息==","=="+version+"=="+versioncode+"==");
                    // Kept in a field so updatePopupWindow and downLoadApk can read the content
                    // and download URL later.
                    updateInfoBean = new UpdateInfoBean();
                    // Integer.parseInt runs outside the try below, so a non-numeric versioncode
                    // throws here rather than sending GET_UNDATAINFO_ERROR.
                    updateInfoBean.setVersionCode(Integer.parseInt(versioncode));
                    updateInfoBean.setVersion(version);
                    updateInfoBean.setUrl(url);
                    updateInfoBean.setDescription(description);
                    updateInfoBean.setContent(content);
                    try {
                        /** 本地版本号 */
                        int localVerCode = getVersionCode();
                        // Compares integer version codes, not names: server 12 against local 11
                        // offers the update; 11 or less shows the up-to-date toast.
                        if (updateInfoBean.getVersionCode() > localVerCode) {
                            Log.i("版本更新", "版本号大于当前用户的版本号 ，提示用户进行升级");
                            Message msg = new Message();
                            msg.what = UPDATA_CLIENT;
                            mHandler.sendMessage(msg);
                        } else {
                            Log.i("版本更新", "服务器上版本号小于等于当前apk版本号，不用升级");
                            Toast.makeText(MySetActivity.this, "当前为最新版本！", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Reached when the local version code cannot be read.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = GET_UNDATAINFO_ERROR;
                        mHandler.sendMessage(msg);
                        e.printStackTrace();
                    }

                }
            } else {
                // Empty or null reply, including one from a request that threw.
                Message msg = new Message();
                msg.what = GET_UNDATAINFO_FAIL;
                mHandler.sendMessage(msg);
            }
        }
    }
    /**
     * 获取xml解析字段
     * @param content
     * @param startContent
     * @param endContent
     * @return
     */
    private String getXmlString(String content, String startContent,
                                String endContent) {
        // Both indexes search from the start of the text, so each tag must appear once; for
        // "<version>2.1</version>" start is 0 and second 12, and substring(9, 12) yields "2.1".
        int start = content.indexOf(startContent);
        int second = content.indexOf(endContent);
        return content.substring(start + startContent.length(), second);
    }
    /**
     * Runs on the main thread, so every UI change from the update flow and the tel-code reply is
     * routed here, including messages from background threads.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A missing network stops the chain here; checkNet shows its own toast.
                case MSG_CHECKNET:
                    if (checkNet()) {
                        sendEmptyMessage(MSG_CHECKVER);
                    }
                    break;
                case MSG_CHECKVER:
                    // The server URL comes from the string resource url_server.
                    String url = getResources().getString(R.string.url_server);
                    new NewCheckVersionTask().execute(url);
                    break;

                // Second fetch started from an HTML redirect found by NewCheckVersionTask.
                case MSG_CHECKVER_GO:
                    String check_url = (String)msg.obj;
                    new NewCheckVersionTask().execute(check_url);
                    break;
                // updateInfoBean and version are already set by onPostExecute before this message
                // is sent.
                case UPDATA_CLIENT:
                    // 对话框通知用户升级程序
                    updatePopupWindow();
                    break;
                case GET_UNDATAINFO_ERROR:
                    // 获取版本信息异常
                    Toast.makeText(getApplicationContext(), "访问版本信息异常", Toast.LENGTH_LONG).show();

                    break;
                case GET_UNDATAINFO_FAIL:
                    // 未取到版本信息
                    Toast.makeText(getApplicationContext(),
                            "网络异常，获取版本更新信息失败",
                            Toast.LENGTH_LONG).show();
                    break;
                case SDCARD_NOMOUNTED:
                    // SD卡未挂载
                    Toast.makeText(getApplicationContext(), "SD卡不可用",
                            Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    // 下载apk失败
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                case DOWN_PRECENCE:
                    // arg1 holds the total and arg2 the done count, both in bytes.
                    int a = msg.arg1;// 总数
                    int b = msg.arg2;// 当前进度
                    DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
                    String p1 = df.format(b / (1024.0 * 1024.0));
                    p1 += "MB";// 当前进度
                    String p2 = df.format(a / (1024.0 * 1024.0));
                    p2 += "MB";// 总数
                    // Percent truncates toward zero: with a = 2097152 and b = 1048576 the labels
                    // read 1.0MB of 2.0MB and num is 50.
                    int num = (int) (b * 1.0 / a * 100);
                    tv_down_precent.setText(num + "%");
                    tv_finish_size.setText(p1);
                    tv_total_size.setText(p2);
                    break;
                // The reply to the request sent in initData; a null obj is ignored.
                case TEL_CODE:
                    if (msg.obj != null) {
                        telCode((String) msg.obj);
                    }
                    break;

            }
        }

    };

    /**
     * 检查网络连接状况.
     *
     * @return
     */
    boolean checkNet() {
        // Reports whether an active connected network exists, showing a toast when there is none.
        boolean flag = false;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            flag = true;
        } else {
            Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
    /**
     * 获取当前客户端版本号
     *
     * @throws Exception
     */
    private int getVersionCode() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Integer build number compared with the server's versioncode; an exception thrown here is
        // turned into GET_UNDATAINFO_ERROR by the caller.
        return packInfo.versionCode;
    }

    /**
     * Shows the offer to update with the server's version name and content text; both buttons
     * route through onClick.
     */
    private void updatePopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(MySetActivity.this);
        View view = inflater.inflate(R.layout.my_set_version, null);
        bn_update = (Button)view.findViewById(R.id.bn_update);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView)view.findViewById(R.id.tv_cont);
        btn_cancel = (Button)view.findViewById(R.id.btn_cancel);

        tv_title.setText("有新版本啦-"+version);
        tv_content.setText(updateInfoBean.getContent());

        btn_cancel.setOnClickListener(this);
        bn_update.setOnClickListener(this);
        // Tapping anywhere on the popup's root view closes it through onUpdatePressBack.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdatePressBack();
            }
        });
        // The window is created once and reused; it is not focusable, so the back key still
        // reaches onKeyDown, which closes it.
        if (updatePopupWindow==null){
            updatePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            updatePopupWindow.setFocusable(false);
            updatePopupWindow.setOutsideTouchable(true);
        }

        // Prevents showing the same window twice when the check is run again while it is visible.
        if(!updatePopupWindow.isShowing())
        {
            updatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }


    /**
     * 下载文件线程
     */
    void downLoadApk() {
        // 启动新线程下载软件
        LayoutInflater inflater = LayoutInflater.from(MySetActivity.this);
        // Builds the progress dialog; the TextViews bound here are the ones the DOWN_PRECENCE case
        // writes.
        View view = inflater.inflate(R.layout.my_set_version_download, null);
        LinearLayout ll_dialog = (LinearLayout)view.findViewById(R.id.dialog_view);
        final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        tv_down_precent = (TextView)view.findViewById(R.id.tv_down_precent);
        tv_finish_size = (TextView)view.findViewById(R.id.tv_finish_size);
        tv_total_size = (TextView)view.findViewById(R.id.tv_total_size);
        bn_cancel = (Button)view.findViewById(R.id.bn_cancel);
        bn_cancel.setOnClickListener(this);
        // Neither back nor an outside touch can close the dialog, so bn_cancel is the only way to
        // stop a running download.
        loadingDialog = new Dialog(this, R.style.Dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        loadingDialog.show();

        // The dialog is shown before this check, so when storage is not mounted it stays open
        // while SDCARD_NOMOUNTED shows its toast.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            loadingDialog.show();
            // Reset before each download so a cancel from an earlier run does not hide a new
            // failure.
            isCancel = false;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Receives the progress bar, mHandler and DOWN_PRECENCE, matching the
                        // handler case that formats arg1 and arg2 into the progress labels.
                        File file = DownLoadManager
                                .getFileFromServer(updateInfoBean.getUrl(), pb,
                                        mHandler, DOWN_PRECENCE);
                        // Pauses one second between the end of the download and the install
                        // intent.
                        sleep(1000);
                        installApk(file);
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        // cancelDownApkTask sets isCancel before it closes the stream, so an
                        // exception that follows a user cancel is not reported as DOWN_ERROR.
                        if (!isCancel) {
                            Message msg = new Message();
                            msg.what = DOWN_ERROR;
                            mHandler.sendMessage(msg);
                        }
                        e.printStackTrace();
                    }

                }
            }.start();
        } else {
            // Handled on the main thread as the "SD卡不可用" toast.
            Message msg = new Message();
            msg.what = SDCARD_NOMOUNTED;
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * @Description: 关闭下载流线程
     * */
    Runnable cancelDownApkTask = new Runnable() {
        
        @Override
        public void run() {
            try {
                // Runs on its own thread started from onClick; the flag is set first so the
                // download thread sees it when its read fails.
                isCancel = true;
                loadingDialog.dismiss();
                DownLoadManager.close();
            } catch (Exception e) {
                Log.e("MySetActivity", "关闭下载流失败");
                e.printStackTrace();
            }
        }
    };

    /**
     * 安装apk
     *
     * @param file 下载的apk文件
     */
    protected void installApk(File file) {
        try {
            Intent intent = new Intent();
            // 执行动作
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK puts the installer in its own task; the data type marks the file URI as an
            // Android package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /****************************************************************************************************
     *************************************更新升级end**********************************
     *****************************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 201 with data is accepted; the chosen path is shown but not written to
        // "myset" here.
        if(FILE_REQUEST_CODE == requestCode && 201 == resultCode && data != null){
            String filePath = data.getExtras().getString("download_path");
            tv_download_path.setText(filePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Help, about and back work without login; offline downloads, feedback, account info and
        // download path need a stored userId and otherwise show a toast.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_my_download:
                if(!"".equals(userId)){
	                Intent intent2 = new Intent(this, MyDownloadActivity.class);
	                startActivity(intent2);
                }else{
                	Toast.makeText(this, "登录后才能查看'我的离线'", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_help:
                Intent intent3 = new Intent(this, MyHelpActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_suggest:
                if(!"".equals(userId)){
	                Intent intent4 = new Intent(this, MySuggestActivity.class);
	                startActivity(intent4);
                }else{
                	Toast.makeText(this, "登录后才能查看'意见反馈'", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_information:
                if(!"".equals(userId)){                	
	                Intent intent5 = new Intent(this, SetInformationActivity.class);
	                startActivity(intent5);
                }else{
                	Toast.makeText(this, "登录后才能查看'账号信息'", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_cache:
                onClickCleanCache();
                break;
            case R.id.ll_check_update:
                // Starts the update chain; the handler continues to the fetch only if checkNet
                // passes.
                mHandler.sendEmptyMessage(MSG_CHECKNET);
                break;
            case R.id.ll_download_path:
                if(!"".equals(userId)){                	
	                Intent intent = new Intent(this, DownloadPathListActivity.class);
	                // The chosen folder comes back through onActivityResult under
	                // FILE_REQUEST_CODE.
	                startActivityForResult(intent, FILE_REQUEST_CODE);
                }else{
                	Toast.makeText(this, "登录后才能查看'下载位置管理'", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_about:
                Intent intent7 = new Intent(this, AboutUsActivity.class);
                startActivity(intent7);
                break;
            case R.id.bn_login_out:
                showDialog();
                break;
            case R.id.bn_update:
                // The offer popup is closed before the download dialog is built.
                onUpdatePressBack();
                downLoadApk();
                break;
            case R.id.btn_cancel:
                onUpdatePressBack();
                break;
            case R.id.bn_cancel:
                // The cancel work runs off the main thread.
                new Thread(cancelDownApkTask).start();
                break;
        }
    }

    /**
     * Asks for confirmation, then clears the app cache and recomputes the label from what is left.
     */
    private void onClickCleanCache() {
        getConfirmDialog(this, "是否清空缓存?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().clearAppCache();
                tv_cache.setText(getCacheSize());
            }
        }).show();
    }

    /**
     * Sums the files folder, the cache folder and, when ToolUtils reports FROYO support, the
     * external cache folder; a total of zero keeps "0KB".
     */
    private String getCacheSize() {
        long fileSize = 0;
        String cacheSize = "0KB";
        File filesDir = this.getFilesDir();
        File cacheDir = this.getCacheDir();

        fileSize += FileUtil.getDirSize(filesDir);
        fileSize += FileUtil.getDirSize(cacheDir);
        // 2.2版本才有将应用缓存转移到sd卡的功能
        if (ToolUtils.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            File externalCacheDir = getExternalCacheDir();
            fileSize += FileUtil.getDirSize(externalCacheDir);
        }
        // Only a positive total is formatted, so an empty cache still shows the "0KB" default.
        if (fileSize > 0)
            cacheSize = FileUtil.formatFileSize(fileSize);
        return cacheSize;
    }

    /**
     * The message goes through Html.fromHtml, so markup in it is rendered; the cancel button has
     * no listener and only closes the dialog.
     */
    public static AlertDialog.Builder getConfirmDialog(Context ctx, String message, DialogInterface.OnClickListener onOkClick) {
        AlertDialog.Builder builder = getDialog(ctx);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton("确定", onOkClick);
        builder.setNegativeButton("取消", null);
        return builder;
    }

    public static AlertDialog.Builder getDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        return builder;
    }

    /**
     * what code shared with mHandler's switch for the device-login reply.
     */
    private static final int TEL_CODE = 205;
    private HomeImplement homeImp;
    private String tel_code;
    /**
     * Parses the reply and warns when the server's code differs from the one saved at login,
     * meaning another device has logged in.
     */
    private void telCode(String tel_data) {

        try {
            JSONObject jsonObject = new JSONObject(tel_data);
            // The cast requires "code" to be a JSON string; a missing key throws JSONException and
            // is only logged.
            String code = (String)jsonObject.get("code");
            // Equal codes mean the same login; an empty server code is also ignored. Stored "A1"
            // against server "B2" sends the broadcast and the toast.
            if (!code.equals(tel_code)) {
                if (!code.equals("")) {
                    // android自定义广播

                    Intent intent = new Intent();

                    // Any receiver registered for action "com.telcodeFragment" gets this
                    // broadcast.
                    intent.setAction("com.telcodeFragment");

                    sendBroadcast(intent);

                    Toast.makeText(this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms logout and returns a login-type result code to the caller before finishing.
     */
    private void showDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                this);
        customBuilder
                .setTitle("温馨提示")
                .setMessage("确实要退出登录吗？")
                .setPositiveButton("确认退出",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                final int which) {
                                // Result codes: qq 201, sina 202, weixin and common both 203; any
                                // other type, or null, sets no result code.
                                Intent i = new Intent();
                                // 判断用户是否是通过某个方式进行登录
                                if ("qq".equals(userLoginType)) {
                                    MySetActivity.this.setResult(201, i);
                                }
                                if ("sina".equals(userLoginType)) {
                                    MySetActivity.this.setResult(202, i);
                                }
                                if ("weixin".equals(userLoginType)) {
                                    MySetActivity.this.setResult(203, i);
                                }
                                if ("common".equals(userLoginType)) {
                                    MySetActivity.this.setResult(203, i);
                                }
                                // finish delivers the result set above to the activity that
                                // started this one for a result.
                                dialog.dismiss();
                                MySetActivity.this.finish();
                            }
                        });

        customBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        customBuilder.create().show();

    }

    /**
     * 监听toggle按钮点击事件
     */
    class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Writes the inverse of the checked state right away with commit, so the setting
            // persists even if the screen is closed at once.
            switch (buttonView.getId()) {
                case R.id.tb_is_allow_watch:
                    if (isChecked) {
                        spMySet.edit().putBoolean("is_allow_watch", false).commit();
                    } else {
                        spMySet.edit().putBoolean("is_allow_watch", true).commit();
                    }
                    break;
                case R.id.tb_is_allow_download:
                    if (isChecked) {
                        spMySet.edit().putBoolean("is_allow_download", false).commit();
                    } else {
                        spMySet.edit().putBoolean("is_allow_download", true).commit();
                    }
                    break;
            }

        }
    }
    //点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when it closes a visible update popup; otherwise it falls through
        // to the default behavior, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (onUpdatePressBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when it actually dismissed a showing popup, which lets onKeyDown decide
     * whether back was handled.
     */
    public boolean onUpdatePressBack() {
        boolean isUpdate = false;
        if (updatePopupWindow!=null) {
            if(updatePopupWindow.isShowing())
            {
                isUpdate = true;
                updatePopupWindow.dismiss();
            }
        }
        return isUpdate;
    }


}
