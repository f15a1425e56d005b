/*
 * Hosts the main screen, with five fragment tabs switched by a bottom menu, a recent-video button
 * and a double-press back exit. initView binds the menu views through FunctionBottomViewItem.
 * setTabSelection then restyles the menu, hides every fragment already added, and adds or shows
 * the chosen one in a single transaction. Fragments are created only when first opened and are
 * kept in fragmentList afterwards, so switching tabs hides and shows them rather than rebuilding
 * them. onCreate removes any fragments restored by the system before selecting the first tab.
 */
package com.zallelin.Menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Community.CommunityFragment;
import com.zallelin.Course.SecondFragment;
import com.zallelin.Home.FirstFragment;
import com.zallelin.Individual.FourthFragment;
import com.zallelin.R;
import com.zallelin.Resource.ThirdFragment;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.CallBacks;
import com.zallelin.util.CustomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主目录界面
 *
 */
public class FunctionHomePageActivity extends FragmentActivity implements CallBacks, View.OnClickListener {
    private static final String TAG = "FunctionHomePage";

    private static final int FirstTag = 0;
    private static final int SecondTag = 1;
    private static final int ThirdTag = 2;
    private static final int FourthTag = 3;
    private static final int FiveTag = 4;

    private FirstFragment firstFragment;
    private SecondFragment secondFragment;
    private ThirdFragment thirdFragment;
    private FourthFragment fourthFragment;
    private CommunityFragment fiveFragment;

    private LinearLayout ll_homepage, ll_course, ll_resources, ll_individual, ll_community;
    private ImageButton ib_recent_play;


    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint.
     */
    private long lastPressBack = 0;

    private FragmentTransaction transaction;

    private FragmentManager fragmentManager;

    private List<Fragment> fragmentList;

    private FunctionBottomViewItem item;

    private Map<Integer, Fragment> fragmentMap;

    /**
     * Index of the tab currently shown. The starting value 5 matches no tab, so the first
     * selection of any tab always goes through.
     */
    private int swiIndex = 5;

    private Fragment currentFragment = null;
    
    private SharedPreferences sp;
    private String entityId, title;
    private long playCurrentPosition;

    /**
     * Resets all five tab icons and labels to their unselected look before setTabSelection
     * highlights one of them.
     */
    private void clearSelection() {
        for (int i = 0; i < item.viewNum; i++) {
            item.images[i].setImageResource(item.images_unselected[i]);
        }

        for(int i = 0; i < item.viewNum; i++){
            item.texts[i].setTextColor(getResources().getColor(R.color.text_label2));
        }
    }

    /**
     * Queues a hide for every fragment added so far, so only the fragment shown afterwards stays
     * visible.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                fragmentTransaction.hide(fragmentList.get(i));
            }
        }
        return;
    }

    /**
     * Commits only a transaction that holds operations, then drops it so the next setTabSelection
     * starts a fresh one.
     */
    private void commitTransactions() {
        if (transaction != null && !transaction.isEmpty()) {
            transaction.commit();
            transaction = null;
        }
    }

    /**
     * The icon and label highlight is applied before the tab check, so tapping the current tab
     * still restyles the menu.
     */
    private void setTabSelection(int index) {
        clearSelection();
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        item.images[index].setImageResource(item.images_selected[index]);
        item.texts[index].setTextColor(getResources().getColor(R.color.text_label1));

        // The first tab has no check against swiIndex, so it is re-shown even when it is already
        // the current tab. For example, onCreate calls it with swiIndex at 5, which adds a new
        // FirstFragment and sets swiIndex to 0.
        if (index == FirstTag) {
            if (!fragmentList.contains(firstFragment)) {
                firstFragment = new FirstFragment();
                fragmentList.add(firstFragment);
                transaction.add(R.id.fl_function, firstFragment);
            } else {
                transaction.show(firstFragment);
            }
            swiIndex = index;
            commitTransactions();
        } else if (index == SecondTag) {
            // When this tab is already current, nothing is committed. The hide operations queued
            // above stay in the uncommitted transaction.
            if (swiIndex != index) {
                if (!fragmentList.contains(secondFragment)) {
                    secondFragment = new SecondFragment();
                    fragmentList.add(secondFragment);
                    transaction.add(R.id.fl_function, secondFragment);
                } else {
                    transaction.show(secondFragment);
                }
                swiIndex = index;
                commitTransactions();
            }
        } else if (index == ThirdTag) {
            if (swiIndex != index) {
                if (!fragmentList.contains(thirdFragment)) {
                    thirdFragment = new ThirdFragment();
                    fragmentList.add(thirdFragment);
                    transaction.add(R.id.fl_function, thirdFragment);
                } else {
                    transaction.show(thirdFragment);
                }
                swiIndex = index;
                commitTransactions();
            }
        }else if (index == FiveTag) {
            if (swiIndex != index) {
                if (!fragmentList.contains(fiveFragment)) {
                    fiveFragment = new CommunityFragment();
                    fragmentList.add(fiveFragment);
                    transaction.add(R.id.fl_function, fiveFragment);
                } else {
                    transaction.show(fiveFragment);
                }
                swiIndex = index;
                commitTransactions();
            }
        } else if (index == FourthTag) {
            if (swiIndex != index) {
                if (!fragmentList.contains(fourthFragment)) {
                    fourthFragment = new FourthFragment();
                    fragmentList.add(fourthFragment);
                    transaction.add(R.id.fl_function, fourthFragment);
                } else {
                    transaction.show(fourthFragment);
                }
                swiIndex = index;
                commitTransactions();
            }
        }


        return;
    }

    /**
     * On confirmation, it dismisses the dialog and then ends the whole process, not just this
     * activity.
     */
    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(FunctionHomePageActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("确实要退出明日学院吗？");
        builder.setPositiveButton("确认退出", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }


    private void initView() {
        fragmentMap = new HashMap<Integer, Fragment>();
        fragmentList = new ArrayList<Fragment>();
        // The singleton's view arrays are filled with this activity's views, so clearSelection and
        // setTabSelection need initView to run first.
        item = FunctionBottomViewItem.getInstance();

        for (int i = 0; i < item.viewNum; i++) {
            item.images[i] = (ImageView) findViewById(item.images_id[i]);
            item.texts[i] = (TextView) findViewById(item.texts_id[i]);
        }

        fragmentManager = getSupportFragmentManager();

        ll_homepage = (LinearLayout) findViewById(R.id.ll_homepage);
        ll_course = (LinearLayout) findViewById(R.id.ll_course);
        ll_resources = (LinearLayout) findViewById(R.id.ll_resources);
        ll_individual = (LinearLayout) findViewById(R.id.ll_individual);
        ll_community = (LinearLayout) findViewById(R.id.ll_community);
        ll_community.setOnClickListener(this);
        ib_recent_play = (ImageButton) findViewById(R.id.ib_recent_play);

        ll_homepage.setOnClickListener(this);
        ll_course.setOnClickListener(this);
        ll_resources.setOnClickListener(this);
        ll_individual.setOnClickListener(this);
        ib_recent_play.setOnClickListener(this);
    }

    void initData() {
    	sp = getSharedPreferences("video", Context.MODE_PRIVATE);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_function_home_fragment);
        initData();
        initView();
        // After recreation, the fragment manager may have put back fragments that fragmentList
        // does not know about. Each one is removed and the removal is run at once, so
        // findFragmentById returns the next one and the loop ends. Fresh fragments are then
        // created by setTabSelection.
        if (savedInstanceState != null) {
            Fragment restored;
            while ((restored = fragmentManager.findFragmentById(R.id.fl_function)) != null) {
                fragmentManager.beginTransaction().remove(restored).commit();
                fragmentManager.executePendingTransactions();
            }
        }
        setTabSelection(FirstTag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onItemSelected(Integer position, Bundle args) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_homepage:
                setTabSelection(0);
                break;
            case R.id.ll_course:
                setTabSelection(1);
                break;
            case R.id.ll_resources:
                setTabSelection(2);
                break;
            case R.id.ll_individual:
                setTabSelection(3);
                break;
            case R.id.ll_community:
                setTabSelection(4);
                break;
            case R.id.ib_recent_play:
            	// Reads the last video saved in the "video" preferences. An empty entity_id means
            	// none was saved, so a toast is shown and no player starts. Otherwise the id,
            	// title and saved position are passed to VideoMediaPlayPage.
            	entityId = sp.getString("entity_id", "");
            	title = sp.getString("title", "");
            	playCurrentPosition = sp.getLong("play_current_postion", 0L);
            	if("".equals(entityId)){
            		Toast.makeText(this, "您没有最近视频", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	Intent mIntent = new Intent(this, VideoMediaPlayPage.class);
                mIntent.putExtra("entity_id", entityId);
                mIntent.putExtra("title", title);
                mIntent.putExtra("play_current_position", playCurrentPosition);
                startActivity(mIntent);
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key's repeats are ignored. Two presses within 3000 ms exit. For example, a press
        // at t shows the hint, and a second press at t+1200 finishes the activity and ends the
        // process. A second press at t+4000 only shows the hint again. The back key is consumed in
        // either case.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (Calendar.getInstance().getTimeInMillis() - lastPressBack > 3000) {
                lastPressBack = Calendar.getInstance().getTimeInMillis();
                Toast.makeText(this, "再次点击退出明日学院", Toast.LENGTH_LONG).show();
            } else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
