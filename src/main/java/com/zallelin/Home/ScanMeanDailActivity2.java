/*
 * Shows a scan screen built from a single fragment in the fl_function container and hands scanned
 * text on, either as a new eCode for this screen or as a link to open. When started with an
 * "eCode" extra it stores that value in a static field that other classes read through geteCode().
 * A tap on the top scan icon starts CaptureActivity, and onActivityResult either restarts this
 * activity with the scanned text or passes it to a VIEW intent, depending on the app-wide ECODE
 * setting. Tab clicks recolor the three labels; only index 0 has a fragment behind it.
 */
package com.zallelin.Home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.MyApplication;
import com.zallelin.R;
import com.zallelin.util.CallBacks;
import com.zallelin.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 扫描
 * */
public class ScanMeanDailActivity2 extends FragmentActivity implements CallBacks, View.OnClickListener {

    private static final String TAG = "ScanMeanDailActivity";

    private static final int FirstTag = 0;
    private static final int SecondTag = 1;
    private static final int ThirdTag = 2;
    /**
     * Index of the tab whose fragment was last shown; it starts at 5, outside the 0–2 tab range,
     * so it matches no tab until setTabSelection(0) runs.
     */
    private int swiIndex = 5;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Map<Integer, Fragment> fragmentMap;
    /**
     * Holds every fragment put into fl_function, so hideFragments can hide each one before the
     * chosen one is shown.
     */
    private List<Fragment> fragmentList;
    private ScanDailOneFragment2 firstFragment;
    private ImageView iv_top_sao;
    private Fragment currentFragment = null;
    private LinearLayout ll_ml, ll_zxzy, ll_rmzy, ll_bottom;
    private TextView tv_ml, tv_zxzy, tv_rmzy;
    private ImageView iv_back;
    private String title;

    private SharedPreferences sp;
    private long playCurrentPosition;
    private String entityId;
    /**
     * Static, so it keeps the value from the most recent instance that had extras; an instance
     * started without extras leaves the previous value in place.
     */
    private static String eCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_scandail_fragment);
        initView();
        // Runs after initView because it needs fragmentManager and the label views that initView
        // sets.
        setTabSelection(0);
    }

    private void initView() {
        fragmentMap = new HashMap<Integer, Fragment>();
        fragmentList = new ArrayList<Fragment>();
        fragmentManager = getSupportFragmentManager();
        iv_back = (ImageView) findViewById(R.id.iv_back);

        ll_ml = (LinearLayout) findViewById(R.id.ll_ml);
        ll_zxzy = (LinearLayout) findViewById(R.id.ll_zxzy);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // The tab row starts hidden.
        ll_bottom.setVisibility(View.GONE);
        ll_rmzy = (LinearLayout) findViewById(R.id.ll_rmzy);
        tv_ml = (TextView) findViewById(R.id.tv_ml);
        tv_zxzy = (TextView) findViewById(R.id.tv_zxzy);
        tv_rmzy = (TextView) findViewById(R.id.tv_rmzy);
        iv_top_sao = (ImageView) findViewById(R.id.iv_top_sao);

        iv_top_sao.setOnClickListener(this);
        ll_ml.setOnClickListener(this);
        ll_zxzy.setOnClickListener(this);
        ll_rmzy.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // getString returns null when the "eCode" key is absent, so eCode can still be null here.
        if(getIntent().getExtras()!=null){
            eCode=getIntent().getExtras().getString("eCode");
        }

    }

    /**
     * Lets code without a reference to this activity read the scanned or passed eCode; it returns
     * null until an instance has read an "eCode" extra.
     */
    public static String geteCode(){
        return eCode;
    }

    /**
     * Recolors the labels, opens a transaction that hides all known fragments, then for index 0
     * shows or adds the first fragment and commits; for 1 and 2 only the label colors change.
     */
    private void setTabSelection(int index) {
        clearSelection(index);
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        if (index == 0) {
            // On the first call firstFragment is null and the list is empty, so the fragment is
            // created once, or taken over from a restored state. Later calls only show it again.
            if (!fragmentList.contains(firstFragment)) {
                Fragment restored = fragmentManager.findFragmentById(R.id.fl_function);
                if (restored instanceof ScanDailOneFragment2) {
                    firstFragment = (ScanDailOneFragment2) restored;
                    fragmentList.add(firstFragment);
                    transaction.show(firstFragment);
                } else {
                    firstFragment = new ScanDailOneFragment2();
                    fragmentList.add(firstFragment);
                    transaction.add(R.id.fl_function, firstFragment);
                }
            } else {
                transaction.show(firstFragment);
            }
            // Recorded only after the fragment for this index has been placed in the transaction.
            swiIndex = index;
            commitTransactions();
        }

    }

    /**
     * Commits only a transaction that has work in it, then drops the reference so the same
     * transaction is never committed twice, which FragmentTransaction rejects with an exception.
     */
    private void commitTransactions() {
        if (transaction != null && !transaction.isEmpty()) {
            transaction.commit();
            transaction = null;
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                transaction.hide(fragmentList.get(i));
            }
        }
    }

    /*
     * Highlights the selected tab and resets the color of the others.
     */
    private void clearSelection(int index) {
        // Any index other than 0, 1 or 2 leaves all three colors as they were.
        if (index == 0) {
            tv_ml.setTextColor(getResources().getColor(R.color.text_label1));
            tv_zxzy.setTextColor(getResources().getColor(R.color.text_label3));
            tv_rmzy.setTextColor(getResources().getColor(R.color.text_label3));
        } else if (index == 1) {
            tv_ml.setTextColor(getResources().getColor(R.color.text_label3));
            tv_zxzy.setTextColor(getResources().getColor(R.color.text_label1));
            tv_rmzy.setTextColor(getResources().getColor(R.color.text_label3));
        } else if (index == 2) {
            tv_ml.setTextColor(getResources().getColor(R.color.text_label3));
            tv_zxzy.setTextColor(getResources().getColor(R.color.text_label3));
            tv_rmzy.setTextColor(getResources().getColor(R.color.text_label1));
        }


    }


    /**
     * Callback from CallBacks; it has no effect in this activity.
     */
    @Override
    public void onItemSelected(Integer id, Bundle data) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_top_sao:
                openScan();
                break;
            case R.id.ll_ml:
                setTabSelection(0);
                break;
            case R.id.ll_zxzy:
                setTabSelection(1);
                break;

            case R.id.ll_rmzy:
                setTabSelection(2);
                break;

            default:
                break;
        }

    }

    private boolean getExplain() {
        return true;
    }

    /**
     * Request code 0 is what sends the scan result to the first case of onActivityResult.
     */
    private void openScan() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String url = data.getStringExtra("result");
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(ScanMeanDailActivity2.this, "url为空", Toast.LENGTH_LONG).show();
                    } else {
                        // With ECODE 0 the scanned text is treated as an eCode: a fresh instance
                        // of this screen is started with it and the current one finishes, so only
                        // one copy stays on the back stack.
                        if (MyApplication.getInstance().getAPP_ECODE() == 0) {
                            Intent intent = new Intent(ScanMeanDailActivity2.this, ScanMeanDailActivity2.class);
                            intent.putExtra("eCode", url);
                            startActivity(intent);
                            finish();
                        } else {
                            try {
                                // 尝试作为url打开
                                Intent intent = new Intent();
                                // If no app can handle the parsed URI, startActivity throws; the
                                // catch shows a toast instead of crashing.
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ScanMeanDailActivity2.this, "无效的URL", Toast.LENGTH_LONG).show();
                            }

                        }
                    }

                }
                break;
            case 200:
                // 接收eCode，长度为24时直接跳转，否则重新扫码
                if (resultCode == 20) {
                    Log.e("&&&&&&&&&&&&&&", "========================================================");
                    if (data != null) {
                        // String.valueOf turns a missing extra into the four-character text
                        // "null", which fails the length check below and triggers a rescan.
                        String eCode = String.valueOf(data.getCharSequenceExtra("recECode"));
                        Log.e("&&&&&&&&&&&&&&", "====" + eCode);
                        // For example a 24-character code restarts this screen with it, while a
                        // 10-character one reopens the scanner.
                        if (eCode.length() == 24) {
                            Intent intent = new Intent(ScanMeanDailActivity2.this, ScanMeanDailActivity2.class);
                            intent.putExtra("eCode", eCode);
                            startActivity(intent);
                            finish();
                            getExplain();
                        } else {
                            openScan();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Its single View parameter matches the signature required for an android:onClick handler.
     */
    public void goBack(View v) {
        ScanMeanDailActivity2.this.finish();
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tag = false;
        // Back finishes the screen and reports the key as handled; other keys return false without
        // calling super, so the activity's default key handling is skipped for them.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
            tag = true;
        }
        return tag;
    }

}
