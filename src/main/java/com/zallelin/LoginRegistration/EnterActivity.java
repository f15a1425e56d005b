/*
 * Runs the login screen: username and password sign-in, or third-party sign-in through ShareSDK
 * for QQ, Sina Weibo and WeChat, with every server reply and authorization callback funnelled into
 * mHandler. The password path checks both fields, stores the login type and a device sign in the
 * "login" preferences, and sends an MD5 of the password through LoginRegistImplement.loginCommon.
 * A platform button stores its login type, then authorize attaches a qqListener; on
 * MSG_AUTH_COMPLETE, doLogined builds a loginThree request from the platform's stored user data. A
 * reply with status 1 saves user_id, sets result code LOGIN_COMMON and closes the screen.
 */
package com.zallelin.LoginRegistration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zallelin.R;
import com.zallelin.util.GETUUID;
import com.zallelin.util.Logger;

import io.vov.vitamio.utils.Crypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView iv_return;
    private TextView tv_register;
    private TextView tv_termOfService;

    private Button bn_forget_password;
    private EditText et_username;
    private EditText et_password;
    private Button bn_common_login;
    private String qqOpenID;
    private Long sinaUid;
    private ImageView iv_sina_login;
    private ImageView iv_weixin_login;
    private ImageView iv_qq_login;
    private Button bn_mobile_get_back;
    private Button bn_email_get_back;
    private String username;
    private String password;
    /**
     * A new instance is made for each login attempt and only the last one is kept here.
     */
    private LoginRegistImplement loginRegistImplement;
    /**
     * The "login" preferences, opened in initData; they carry userLoginType from the button click
     * to doLogined, and also hold tel_code and user_id.
     */
    private SharedPreferences sp;
    String tel_code;
    /**
     * Codes for mHandler messages: LOGIN_COMMON and LOGIN_THREE carry a JSON reply string,
     * MSG_AUTH_COMPLETE carries an Object array from qqListener, and MSG_AUTH_CANCEL and
     * MSG_AUTH_ERROR are sent empty.
     */
    public static final int SUCC = 101;
    public static final int FAIL = 102;
    public static final int LOGIN_COMMON = 103;
    public static final int LOGIN_THREE = 104;
    public static final int MSG_AUTH_CANCEL = 105;
    public static final int MSG_AUTH_COMPLETE = 106;
    public static final int MSG_AUTH_ERROR = 107;
    /**
     * Set by doLogined to the platform whose authorization just completed.
     */
    private Platform mPlatform;
    private PopupWindow showPopupWindow;
    private static final String TAG = "EnterActivity";
    Platform qq;
    Platform weibo;
    Platform wixin;
    /**
     * Created on the activity's thread without an explicit Looper, so everything posted here,
     * including the qqListener callbacks, runs on the thread where toasts, setResult and finish
     * are called.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCC:
                Toast.makeText(EnterActivity.this, "成功", Toast.LENGTH_SHORT)
                        .show();
                break;
            case FAIL:
                Toast.makeText(EnterActivity.this, "失败", Toast.LENGTH_SHORT).show();
                break;
            // 登录
            case LOGIN_COMMON:

                try {
                    // {"result":{"status":1,"user_id":...,"message":"..."}}
                    JSONObject result = (JSONObject) new JSONObject(
                            (String) msg.obj).get("result");
                    // The cast needs status to be a JSON integer; only a JSONException is caught
                    // below.
                    Integer status = (Integer) result.get("status");
                    String message = (String) result.get("message");

                    if (status == 1) {
                        Intent intent = new Intent();
                        // Result code 103 reaches a caller that started this screen for a result;
                        // it is set before finish so that it is delivered.
                        setResult(LOGIN_COMMON, intent);

                        // String.valueOf accepts either a numeric or a string user_id, so 42 is
                        // stored as "42".
                        String user_id = String.valueOf(result.get("user_id"));
                        sp.edit().putString("user_id", user_id)
                                .commit();
                        finish();
                    }
                    // This is shown on success too, so the server message still appears after the
                    // screen closes.
                    Toast.makeText(EnterActivity.this, message,
                            Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EnterActivity.this, "失败",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            // 三方登录
            case LOGIN_THREE:

                try {
                    // Same reply shape as the LOGIN_COMMON case, but here user_id must be a JSON
                    // string for the cast, and a parse error shows no toast.
                    JSONObject result = (JSONObject) new JSONObject(
                            (String) msg.obj).get("result");
                    Integer status = (Integer) result.get("status");
                    String message = (String) result.get("message");

                    if (status == 1) {

                        Intent intent = new Intent();
                        setResult(LOGIN_COMMON, intent);
                        sp.edit().putString(
                                "user_id",
                                (String) result.get("user_id"))
                                .commit();
                        finish();
                    }
                    Toast.makeText(EnterActivity.this, message,
                            Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_AUTH_CANCEL: {
                // 取消授权
                Toast.makeText(EnterActivity.this, "取消授权", Toast.LENGTH_SHORT)
                        .show();
            }
                break;
            case MSG_AUTH_COMPLETE: {
                Logger.e(TAG, "===========44444444444444=============");
                // 三方登录授权成功
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                doLogined(platform, res);
            }
                break;
            case MSG_AUTH_ERROR: {
                // 授权失败
                Toast.makeText(EnterActivity.this, "授权失败 ", Toast.LENGTH_SHORT)
                        .show();
            }
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Attached by authorize for all three platforms; only ACTION_USER_INFOR results, which the
     * showUser call produces, are turned into handler messages.
     */
    private class qqListener implements PlatformActionListener {

        public void onComplete(Platform platform, int action,
                HashMap<String, Object> res) {

            Logger.e(TAG, "===========2222222222222=============");
            if (action == Platform.ACTION_USER_INFOR) {
                Logger.e(TAG, "===========33333333333333333=============");
                Message msg = new Message();
                msg.what = MSG_AUTH_COMPLETE;
                msg.obj = new Object[] { platform.getName(), res };
                mHandler.sendMessage(msg);
            }

        }

        /**
         * The stack trace is printed for any action, but only user-info failures reach the user as
         * a toast.
         */
        public void onError(Platform platform, int action, Throwable arg2) {
            if (action == Platform.ACTION_USER_INFOR) {

                mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
            }
            arg2.printStackTrace();
        }

        public void onCancel(Platform platform, int action) {
            if (action == Platform.ACTION_USER_INFOR) {
                mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
            }
        }
    }

    /**
     * A null platform is ignored, so nothing is posted and no toast appears.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(new qqListener());
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

    /**
     * Looks the platform up again by the name carried in the message, then reads openid and
     * nickname from its stored user data. The branch depends on userLoginType, which is written
     * when the button is clicked, so that write must happen before authorize.
     */
    private void doLogined(String platform, HashMap<String, Object> res) {

        Logger.e(TAG, "===========66666=============" + platform);
        mPlatform = ShareSDK.getPlatform(platform);
        if (platform != null) {
            String gender = mPlatform.getDb().getUserGender();
            Logger.e(TAG, "===========7777777777=============" + gender);
            if (gender != null && gender.equals("m")) {

            } else {

            }

            // Only WeChat adds unionid from the user info map. For example, a QQ click stored
            // "qq", so it takes the else branch as threeLogin("qq", openid, nickname).
            if (sp.getString("userLoginType",
                    "common").equals(
                    "weixin")) {
                Logger.e(TAG, "===========555555555555555555555=============");
                Logger.e(TAG, "===========unionid=============" + res.get("unionid"));
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", sp.getString("userLoginType",
                        "common"));
                map.put("openid", mPlatform.getDb().getUserId());
                map.put("nickname", mPlatform.getDb().getUserName());
                map.put("unionid", (String) res.get("unionid"));
                // The device sign is stored and sent with each login request, the same as in the
                // password and threeLogin paths.
                tel_code = GETUUID.getPhoneSign(this);
                sp.edit().putString("tel_code", tel_code).commit();
                map.put("tel_code", tel_code);

                loginRegistImplement = new LoginRegistImplement();
                // It is given LOGIN_COMMON as its message code, the same code the password login
                // uses.
                loginRegistImplement
                        .loginThree(this, mHandler,
                                LoginRegistUrlPath.LOGIN_THREE_PARTY_URL, map,
                                LOGIN_COMMON);

            } else {
                threeLogin(
                        sp.getString("userLoginType",
                                "common"), mPlatform
                                .getDb().getUserId(), mPlatform.getDb()
                                .getUserName());
            }

        }

    }

    /**
     * Must run before any click, since every login path reads or writes sp; onCreate calls it
     * right after initViews.
     */
    private void initData() {
        sp = getSharedPreferences("login", MODE_PRIVATE);

    }

    /**
     * Only views in the main layout are bound here; the two recovery buttons belong to the popup
     * and are wired in showPopupWindow.
     */
    private void initViews() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_termOfService = (TextView) findViewById(R.id.tv_termOfService);
        bn_forget_password = (Button) findViewById(R.id.bn_forget_password);

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        bn_common_login = (Button) findViewById(R.id.bn_common_login);

        iv_qq_login = (ImageView) findViewById(R.id.iv_qq_login);
        iv_sina_login = (ImageView) findViewById(R.id.iv_sina_login);
        iv_weixin_login = (ImageView) findViewById(R.id.iv_weixin_login);

        iv_return.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_termOfService.setOnClickListener(this);
        bn_forget_password.setOnClickListener(this);
        iv_qq_login.setOnClickListener(this);
        iv_sina_login.setOnClickListener(this);
        iv_weixin_login.setOnClickListener(this);
        bn_common_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_return:
            finish();
            break;
        case R.id.tv_register:
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            // Finishing here means that pressing back from registration does not return to this
            // screen.
            finish();
            break;
        case R.id.tv_termOfService:
            startActivity(new Intent(this, TermOfServiceActivity.class));
            break;
        case R.id.bn_common_login:
            username = et_username.getText().toString();
            password = et_password.getText().toString();
            // username and password are read just above because loginValidate checks these fields,
            // not the EditTexts.
            if (loginValidate()) {
                sp.edit().putString("userLoginType",
                        "common").commit();
                tel_code = GETUUID.getPhoneSign(this);
                Log.e("tel_code :=== ", "======== " + tel_code);
                sp.edit().putString("tel_code", tel_code).commit();

                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                // 加密
                map.put("password", Crypto.md5(password));
                map.put("tel_code", tel_code);
                loginRegistImplement = new LoginRegistImplement();

                loginRegistImplement
                        .loginCommon(this, mHandler,
                                LoginRegistUrlPath.LOGIN_COMMMON_URL, map,
                                LOGIN_COMMON);

            }
            break;
        case R.id.bn_forget_password:
            showPopupWindow();
            break;
        case R.id.iv_qq_login:

            isQQLogin();
            break;
        case R.id.iv_weixin_login:
            // Follows the same sequence as isQQLogin and isSinaLogin: look up the platform, record
            // the login type, then authorize.
            wixin = ShareSDK.getPlatform(Wechat.NAME);
            sp.edit().putString("userLoginType",
                    "weixin").commit();
            authorize(wixin);
            break;
        case R.id.iv_sina_login:

            isSinaLogin();
            break;
        case R.id.bn_mobile_get_back:
            // Closes the popup before leaving, so it is not still showing on return.
            onForgetPasswordPressBack();
            Intent mIntent = new Intent(this,
                    ForgetPasswordTelFirstActivity.class);
            startActivity(mIntent);
            break;
        case R.id.bn_email_get_back:
            onForgetPasswordPressBack();
            Toast.makeText(EnterActivity.this, "请去明日学院网站找回",
                    Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    private void isQQLogin() {
        qq = ShareSDK.getPlatform(QQ.NAME);
        sp.edit().putString("userLoginType",
                "qq").commit();
        authorize(qq);
    }

    private void isSinaLogin() {

        weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sp.edit().putString("userLoginType",
                "sina").commit();
        authorize(weibo);

    }

    /**
     * Only empty strings are rejected, so whitespace-only input passes. The username is checked
     * first, so with both fields empty only the username prompt appears.
     */
    private boolean loginValidate() {
        boolean flag = false;
        if (username.equals("")) {
            Toast.makeText(this, "请输入用户名或手机号", Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Request shape for QQ and Sina: type, openid, nickname and tel_code, with no unionid.
     */
    private void threeLogin(String thirdType, String openid, String nickname) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", thirdType);
        map.put("openid", openid);
        map.put("nickname", nickname);
        tel_code = GETUUID.getPhoneSign(this);
        sp.edit().putString("tel_code", tel_code).commit();
        map.put("tel_code", tel_code);

        loginRegistImplement = new LoginRegistImplement();
        loginRegistImplement
                .loginThree(this, mHandler,
                        LoginRegistUrlPath.LOGIN_THREE_PARTY_URL, map,
                        LOGIN_COMMON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_enter_activity);

        initViews();
        initData();
    }

    /**
     * Returns true only when it actually dismissed a showing popup, which lets onKeyDown decide
     * whether to consume the back press.
     */
    public boolean onForgetPasswordPressBack() {
        if (showPopupWindow != null && showPopupWindow.isShowing()) {
            showPopupWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The popup is created non-focusable, so back presses reach the activity. The first back
        // press closes the popup, and only a later one falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (onForgetPasswordPressBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The PopupWindow is built once, full screen, on the first call and kept in showPopupWindow;
     * the isShowing check prevents a second show while it is up.
     */
    void showPopupWindow() {

        View mView = LayoutInflater.from(this).inflate(
                R.layout.login_forget_password, null);
        bn_mobile_get_back = (Button) mView.findViewById(R.id.bn_mobile_get_back);
        bn_email_get_back = (Button) mView.findViewById(R.id.bn_email_get_back);
        bn_mobile_get_back.setOnClickListener(this);
        bn_email_get_back.setOnClickListener(this);

        // Tapping the popup's background, which fills the screen, dismisses it.
        mView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                onForgetPasswordPressBack();
            }
        });
        if (showPopupWindow == null) {
            showPopupWindow = new PopupWindow(mView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            showPopupWindow.setFocusable(false);
            showPopupWindow.setOutsideTouchable(true);
        }
        if (!showPopupWindow.isShowing()) {

            showPopupWindow.showAsDropDown(bn_forget_password, 0, 0);
        }

    }

}
