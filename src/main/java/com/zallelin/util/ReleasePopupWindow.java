/*
 * Builds and immediately shows a full-screen popup that lists the given strings, centered over the
 * window holding the anchor view. The list is sized from the screen metrics to at most eight rows
 * of 50dp. Top and bottom bars appear only for longer lists, and the adapter gets the strings, the
 * item string and the row height. Item clicks, key events on the list and touches on the backdrop
 * each dismiss the popup, and the Listener hears of the chosen position and of every dismissal.
 */
package com.zallelin.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallelin.R;

import java.util.List;

public class ReleasePopupWindow extends PopupWindow {
    /**
     * The callbacks dereference this field without a null check, so callers must pass a non-null
     * listener.
     */
    private Listener mListener;
    private ListPopupWindowAdapter mListPopupWindowAdapter;
    public ReleasePopupWindow(Activity activity,
                                  List<String> list, String item,
                                  Listener listener,View ll_release) {
        super(activity);
        mListener = listener;
        //获取屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float Density = dm.density;//获取屏幕的密度
        int dpi = dm.densityDpi;//每英寸的像素点数
        // One row is 50dp in pixels, for example 100px at density 2.0. The adapter gets the same
        // value, so the row size and the list height agree.
        float rowHeight=50*Density; // 普通行高
        float rowMidd=12*Density;//中间左右层间距
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();//获取屏幕的宽度
        int height;//获取listView的高度
        // Caps the list at eight rows so longer lists scroll. With rowHeight 100px, 12 items give
        // 800px, 5 give 500px and an empty list gets 0. The cast truncates before multiplying, so
        // density 1.33 gives 66 * 8 = 528px.
        if (list.size() > 8) {
            height = (int)rowHeight * 8;
        } else {
            height = (int)rowHeight * list.size();
        }
        // Filling the screen lets the transparent content view act as a backdrop that catches
        // touches around the list.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //加载popwindow布局
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.popup_window_ranking_release, null);
        setContentView(contentView);

        ListView listView = (ListView) contentView
                .findViewById(R.id.lv_ranking_classify);
        // This cast requires the list's parent in the layout to be a LinearLayout; otherwise it
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.height=height;
        // Leaves a 12dp margin on each side: a 1080px screen at density 3 gives 1080 - 2 * 36 =
        // 1008px.
        layoutParams.width=width-(int)rowMidd*2;
        listView.setLayoutParams(layoutParams);

        LinearLayout llReleaseTop = (LinearLayout) contentView.findViewById(R.id.ll_release_top);
        LinearLayout llReleaseBottom = (LinearLayout) contentView.findViewById(R.id.ll_release_bottom);
        // The bars show exactly when the list is capped and can scroll.
        if (list.size() > 8) {
            llReleaseTop.setVisibility(View.VISIBLE);
            llReleaseBottom.setVisibility(View.VISIBLE);
        } else {
            llReleaseTop.setVisibility(View.GONE);
            llReleaseBottom.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)llReleaseTop.getLayoutParams();
        layoutParams1.width=width-(int)rowMidd*2;
        llReleaseTop.setLayoutParams(layoutParams1);
        llReleaseBottom.setLayoutParams(layoutParams1);

        //listview的适配
        if (mListPopupWindowAdapter != null) {
            mListPopupWindowAdapter = null;
        }
        mListPopupWindowAdapter = new ListPopupWindowAdapter(activity, list,
                item, rowHeight);
        listView.setAdapter(mListPopupWindowAdapter);
        //popwindow的属性
        setFocusable(true);
        setAnimationStyle(R.style.AnimList);
        setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(R.color.transparent_background)));

        //popwindow位置
        this.showAtLocation(ll_release, Gravity.CENTER, 0, 0);
        //listView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing here also triggers the dismiss callback registered below, so a
                // selection reaches the listener through both methods.
                dismiss();
                mListener.onItemClickListener(position);
            }
        });
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Any key event on the list, back included, closes the popup and is consumed.
                dismiss();
                return true;
            }
        });
        //pop窗口关闭监听
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onPopupWindowDismissListener();
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that the list does not handle reach the content view and close the
                // popup, with focus dropped first.
                setFocusable(false);
                dismiss();
                return true;
            }
        });
    }

    public interface Listener {
        void onItemClickListener(int position);
        void onPopupWindowDismissListener();
    }

}
