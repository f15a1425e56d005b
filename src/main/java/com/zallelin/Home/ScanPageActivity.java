/*
 * Hosts a two-tab scan screen that swaps fragments into the fl_function container. One tab shows a
 * CameraActivity fragment titled e学码 and the other a CaptureActivity fragment titled 二维码. onCreate
 * stores a weak reference for the static finishActivity, wires the tab and back clicks, and opens
 * the first tab. Each tab click rebuilds the chosen fragment through setTabSelection and
 * commitTransactions. The type field remembers the last tab picked, so onResume recreates the
 * camera fragment only while that tab is active.
 */
package com.zallelin.Home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerel.ecode.ui.camera.CameraActivity;
import com.zallelin.R;
import com.zallelin.util.CallBacks;
import com.zxing.zxingdemoforlm.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanPageActivity extends FragmentActivity implements CallBacks, View.OnClickListener{

    private static final String TAG =  "FunctionHomePage";
    private static final int FirstTag = 0;
    private static final int SecondTag = 1;
    private LinearLayout ll_ecode;
    private LinearLayout ll_twocode;
    private List<Fragment> fragmentList;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private Fragment currentFragment = null;
    private String title;
    private String entityId;
    private ImageView iv_back;
    private TextView tv_title;
    private SharedPreferences sp;
    private long playCurrentPosition;
    private long lastPressBack = 0;
    private int swiIndex = 5;
    private CameraActivity firstFragment;
    private CaptureActivity secondFragment;

    /**
     * Points to the most recently created instance. Being weak, it does not keep a finished
     * activity from being collected, so finishActivity checks get() for null.
     */
    private static WeakReference<ScanPageActivity> sActivityRef;

    private Map<Integer,Fragment> fragmentMap;//定义fragment 的map

    /**
     * Commits the pending transaction only if it holds operations, then clears the field so the
     * same transaction is never committed a second time; FragmentTransaction rejects a second
     * commit with an exception.
     */
    private void commitTransactions() {
        if (transaction != null && !transaction.isEmpty()) {
            transaction.commit();
            transaction = null;
        }
    }

    /**
     * Lets code without a reference to this screen close it. It does nothing if no instance was
     * created or the instance has been collected.
     */
    public static void finishActivity() {
        if (sActivityRef != null && sActivityRef.get() != null) {
            sActivityRef.get().finish();
        }
    }

    /*
     * 隐藏fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        if(fragmentList!=null){
            for(int i=0;i<fragmentList.size();i++){
                transaction.hide(fragmentList.get(i));
            }
        }
    }

    private void initView() {
        fragmentMap=new HashMap<>();
        fragmentList = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_ecode = (LinearLayout) findViewById(R.id.ll_ecode);
        ll_twocode = (LinearLayout) findViewById(R.id.ll_twocode);
        ll_ecode.setOnClickListener(this);
        ll_twocode.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }


    /**
     * Each call builds a new fragment and replaces whatever the container holds, so the previous
     * tab's fragment and its state are discarded. An index other than FirstTag or SecondTag begins
     * a transaction but leaves it uncommitted and the title unchanged.
     */
    private void setTabSelection(int index) {
        transaction = fragmentManager.beginTransaction();
        if (index == FirstTag) {

            firstFragment= new CameraActivity();
            transaction.replace(R.id.fl_function, firstFragment);
            swiIndex = index;
            commitTransactions();
            tv_title.setText("e学码");
        } else if (index == SecondTag) {
            secondFragment = new CaptureActivity();
            transaction.replace(R.id.fl_function, secondFragment);
            swiIndex = index;
            commitTransactions();
            tv_title.setText("二维码");
        }
    }
    public void goBack(View v){
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_ecode:
                // type records the chosen tab for onResume: 1 for the camera tab, 2 for the QR
                // tab.
                type = 1;
                setTabSelection(FirstTag);
                break;
            case R.id.ll_twocode:
                type = 2;
                setTabSelection(SecondTag);
                break;
        }
    }

    private int type = 1;
    @Override
    public void onItemSelected(Integer flag, Bundle startBundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_scan_fragment);
        sActivityRef = new WeakReference<>(this);
        initView();
        setTabSelection(FirstTag);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because type starts at 1, the first resume right after onCreate replaces the camera
        // fragment once more. After the QR tab is picked, resuming leaves that fragment in place.
        if(type == 1){
            setTabSelection(FirstTag);
        }

    }

}
