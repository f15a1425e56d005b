/*
 * Takes the membership level, count and price chosen on the previous screen, shows the total, and
 * pays for it through WeChat or Alipay. Each server call passes mHandler and one of the message
 * codes, and handleMessage picks its branch by that code on the main thread. For WeChat, the
 * submit button posts the order to GENERATESIGNWX and the reply is turned into a PayReq for the
 * WeChat API. For Alipay, the signed order string from ALIPAY_SIGN_URL goes through PayTask.payV2
 * on a worker thread, and the result is posted back as SDK_PAY_FLAG and forwarded to RETURN_URL.
 * Only a RETURN_URL reply with status 1 opens the third step and closes this screen.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zallelin.R;
import com.zallelin.pay.alipay.AlipayAPI;
import com.zallelin.pay.alipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVipStepSecondActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MyVipStepSecondActivity";
    /**
     * Public static reference that onCreate sets to the most recently created instance of this
     * activity.
     */
    public static MyVipStepSecondActivity instance = null;
    private RelativeLayout rl_weixin, rl_zhifubao;
    private ImageView iv_weixin, iv_zhifubao, iv_back;
    /**
     * levelName and typecode come from the intent extras and go into every order request;
     * orderInfo and sign are read by AliPayThread.
     */
    private String levelName, typecode, orderInfo, sign;
    /**
     * Number of units ordered; it multiplies price for the shown total and is sent as the "count"
     * parameter.
     */
    private int count;
    private TextView tv_name_and_num, tv_total, tv_term_validity;
    private IndividualInterface individualImpl;
    private Button bn_submit;
    /**
     * Request parameter map shared by several paths; each request builds a fresh HashMap before
     * using it.
     */
    private Map<String, String> map;
    private SharedPreferences sp;
    private String userId;
    /**
     * Public static, so the trade number from the last WeChat prepay reply stays readable after
     * this activity finishes.
     */
    public static String OUT_TRADE_NO="" ;
    /**
     * Whole-number unit price; any fractional part of the "price" extra is dropped when it is
     * parsed in initData.
     */
    private Integer price;
    /**
     * 支付宝支付业务：入参app_id
     */
    public static final String APPID = "";
    /**
     * 支付宝账户登录授权业务：入参pid值
     */
    public static final String PID = "YOUR_ALIPAY_PID";
    /**
     * 支付宝账户登录授权业务：入参target_id值
     */
    public static final String TARGET_ID = "";
    /**
     * 支付宝商户私钥，pkcs8格式
     */
    public static final String RSA_PRIVATE = "";
    /**
     * 支付宝商户私钥，pkcs8格式
     */
    public static final String RSA2_PRIVATE = "";

    /**
     * Message codes for mHandler: a request passes one of them and the reply comes back under the
     * same code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int ALIPAY_SIGN = 101;
    private static final int WIXIN_PLAY = 103;
    private static final int USER_INFO = 108;
    private static final int RETURNURL = 102;

    /**
     * Created on the main thread with no looper argument, so handleMessage runs there and may
     * touch views even when the message was sent from the payment thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the Map that payV2 returned in alipaySignResult.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    // 不论同步状态如何，都将结果提交给服务端确认
                    map = new HashMap<>();
                    // The raw result string is forwarded whatever the SDK status says; success is
                    // decided only by the server's reply under RETURNURL.
                    map.put("result",resultInfo);
                    Log.e("TAG",  "========" +resultInfo);
                    individualImpl.userInfo(MyVipStepSecondActivity.this, mHandler, IndividualUrlPath.RETURN_URL, map, RETURNURL);
                    break;
                case ALIPAY_SIGN:
                    if (msg.obj != null) {
                        // The ALIPAY_SIGN reply body is the signed order string itself and goes
                        // straight to payV2; a null reply is dropped without a message.
                        alipaySignResult((String) msg.obj);
                    }
                    break;
                case RETURNURL:
                    if (msg.obj != null) {
                        // A null reply counts as a failed payment.
                        returnResult((String) msg.obj);
                    } else {
                        Toast.makeText(MyVipStepSecondActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WIXIN_PLAY:
                    if (msg.obj != null) {
                        // The reply is the JSON with the WeChat prepay fields.
                        wixinalipaySignResult((String) msg.obj);
                    }
                    break;

                case USER_INFO:
                    if (msg.obj != null) {
                        // The USER_INFO reply is the final price for type code "3" and replaces
                        // the locally computed total.
                        userInfoResult((String) msg.obj);
                    } else {
                        Toast.makeText(MyVipStepSecondActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        };

        // Parses the server's confirmation of an Alipay result. The cast needs "status" to be
        // parsed as an Integer; status 1 opens MyVipStepThirdActivity and finishes this one, and
        // malformed JSON only prints the stack trace with no toast.
        private void returnResult(String objStr) {
            try {
                JSONObject jsonObject = new JSONObject(objStr);
                Integer status = (Integer) jsonObject.get("status");
                if (status != null && status == 1) {
                    Toast.makeText(MyVipStepSecondActivity.this,"支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MyVipStepSecondActivity.this,MyVipStepThirdActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(MyVipStepSecondActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        // Shows the reply body as-is after the currency sign, with no parsing.
        protected void userInfoResult(String lastPrice) {
            tv_total.setText("￥"+lastPrice);
        }

        // A reply that contains "retcode" is treated as an error and its "retmsg" is shown.
        // Otherwise every prepay field must be present, because a missing one throws and ends up
        // in the catch below as a toast.
        protected void wixinalipaySignResult(String retObj) {
            //微信APPID
            IWXAPI msgApi = WXAPIFactory.createWXAPI(MyVipStepSecondActivity.this,"YOUR_WX_APP_ID");
            try {
                JSONObject json = new JSONObject(retObj);
                if (json == null || json.has("retcode") ){
                    Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
                    Toast.makeText(MyVipStepSecondActivity.this,"返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                }else{
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    // Stored before sendReq, so the trade number is already set when the WeChat
                    // app takes over.
                    OUT_TRADE_NO = json.getString("out_trade_no");
                    req.extData = "app data";
                    // sendReq only launches the payment; nothing in this class receives its
                    // outcome.
                    msgApi.sendReq(req);
                }
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(MyVipStepSecondActivity.this,"异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Payment choice: 0 is WeChat, the default, which matches the checked WeChat icon set in
     * initViews; 1 is Alipay.
     */
    private int playtype = 0;
    void initViews() {
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name_and_num = (TextView) findViewById(R.id.tv_name_and_num);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_term_validity = (TextView) findViewById(R.id.tv_term_validity);
        bn_submit = (Button) findViewById(R.id.bn_submit);
        rl_weixin.setOnClickListener(this);
        rl_zhifubao.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        bn_submit.setOnClickListener(this);
        // The WeChat row starts checked to agree with the initial playtype of 0.
        Drawable drawable = getResources().getDrawable(R.drawable.ssdk_oks_classic_check_checked);
        iv_weixin.setImageDrawable(drawable);
    }

    /**
     * Needs all five extras: getExtras() must not be null, count must be an Integer and price a
     * numeric String. For example, price "99.9" and count 3 give price 99 and a total shown as
     * ￥297.
     */
    void initData() {
        levelName = (String) getIntent().getExtras().get("level_name");
        typecode = (String) getIntent().getExtras().get("typecode");
        count = (Integer) getIntent().getExtras().get("count");
        price = (int)(double)Double.parseDouble(((String) getIntent().getExtras().get("price")));
        String termValidity = (String) getIntent().getExtras().get("term_validity");
        tv_name_and_num.setText(levelName + "级会员X" + count);
        tv_total.setText("￥"+(price*count));
        tv_term_validity.setText(termValidity);
        individualImpl = new IndividualImplement();
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        // Only type code "3" asks the server for a final price; until that reply arrives, the
        // local price*count stays on screen.
        if("3".equals(typecode)){
            map = new HashMap<>();
            map.put("user_id", userId);
            map.put("level_name",levelName);
            map.put("count",count+"");
            individualImpl.userInfo(this, mHandler, IndividualUrlPath.GETORDERFINALPRICE, map,USER_INFO);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each payment row sets playtype and swaps the two check icons, so exactly one row
            // looks selected.
            case R.id.rl_weixin:
                playtype = 0;
                Drawable drawableWeixin = getResources().getDrawable(R.drawable.ssdk_oks_classic_check_checked);
                iv_weixin.setImageDrawable(drawableWeixin);
                Drawable drawableZhifubao = getResources().getDrawable(R.drawable.ssdk_oks_classic_check_default);
                iv_zhifubao.setImageDrawable(drawableZhifubao);
                break;
            case R.id.rl_zhifubao:
                playtype = 1;
                Drawable drawableWeixin1 = getResources().getDrawable(R.drawable.ssdk_oks_classic_check_default);
                iv_weixin.setImageDrawable(drawableWeixin1);
                Drawable drawableZhifubao1 = getResources().getDrawable(R.drawable.ssdk_oks_classic_check_checked);
                iv_zhifubao.setImageDrawable(drawableZhifubao1);
                break;
            case R.id.iv_back:
                finish();
                break;
            // The submit button branches on playtype: 0 requests a WeChat signature, any other
            // value requests an Alipay one.
            case R.id.bn_submit:
                //支付方式 0微信1支付宝
                if(playtype == 0){
                    wixinrequestAlipaySign();
                }else{
                    requestAlipaySign();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vip_step_second);
        // initViews must run before initData, because initData writes into the text views it looks
        // up.
        instance = this;
        initViews();
        initData();
    }

    /**
     * Re-reads user_id from the "login" preferences and sends every parameter as a URL path
     * segment. For example user 7, level A, count 2, type 1 appends
     * "user_id/7/level_name/A/count/2/type/1"; the reply arrives as ALIPAY_SIGN.
     */
    void requestAlipaySign() {// 向服务端请求支付宝订单签名
        //获取登录信息
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        final String userId = sp.getString("user_id", "");
        final String url = IndividualUrlPath.ALIPAY_SIGN_URL + "user_id/" + userId + "/level_name/" + levelName + "/count/" + count + "/type/" + typecode;
        individualImpl.alipaySign(this, mHandler, url, ALIPAY_SIGN);
    }

    /**
     * Posts the same four values as a parameter map instead of in the URL; the reply arrives as
     * WIXIN_PLAY.
     */
    void wixinrequestAlipaySign() {// 向服务端请求微信支付签名
        //获取登录信息
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        final String userId = sp.getString("user_id", "");
        map = new HashMap<>();
        map.put("user_id", userId);
        map.put("level_name",levelName);
        map.put("count",count+"");
        map.put("type",typecode);
        individualImpl.userInfo(this, mHandler, IndividualUrlPath.GENERATESIGNWX, map, WIXIN_PLAY);
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; the true argument lets
     * the SDK show its loading indicator. This try only covers building and starting the thread,
     * not exceptions thrown inside run.
     */
    void alipaySignResult(final String objStr) {
        try {
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(MyVipStepSecondActivity.this);
                        Map<String, String> result = alipay.payV2(objStr, true);
                        Log.e("msp", result.toString());
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Posting to mHandler moves the result back to the main thread for the
                        // RETURN_URL request.
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
        } catch (Exception e) {
            Log.e(TAG, "json解析失败");
            e.printStackTrace();
        }

    }

    /**
     * Runs AlipayAPI.pay off the main thread with the sign and orderInfo fields and posts what it
     * returns under SDK_PAY_FLAG.
     */
    private class AliPayThread extends Thread {

        @Override
        public void run() {
            String result = AlipayAPI.pay(MyVipStepSecondActivity.this, sign, orderInfo);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);

        }
    }
}
