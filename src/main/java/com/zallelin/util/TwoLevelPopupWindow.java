/*
 * Builds and immediately shows a small popup that drops down below the given anchor view and lists
 * the given strings in a column a quarter of the screen wide. The list holds at most three rows of
 * 50dp, and the adapter gets the strings, the item string and that row height. Item clicks, key
 * events on the list and touches on the content view dismiss it. The Listener receives the clicked
 * position and every dismissal, so the listener passed in must be non-null.
 */
package com.zallelin.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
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

public class TwoLevelPopupWindow extends PopupWindow {
    private Listener mListener;
    private ListPopupWindowAdapter1 mListPopupWindowAdapter;

    public TwoLevelPopupWindow(Activity activity,
                                        List<String> list,String item,
                                        Listener listener,View ivClassify) {
        super(activity);
        mListener = listener;
        //获取屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float Density = dm.density;//获取屏幕的密度
        int dpi = dm.densityDpi;//每英寸的像素点数
        float rowHeight=50*Density; // 普通行高
        float rowMidd=12*Density;//中间左右层间距
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();//获取屏幕的宽度
        int height;//获取listView的高度
        // Caps the list at three rows so longer lists scroll. At density 3, rowHeight is 150px, so
        // 7 items give 450px, 2 items give 300px and an empty list gets 0.
        if (list.size() > 3) {
            height = (int)rowHeight*3;
        } else {
            height = (int)rowHeight*list.size();
        }
        // Wrap-content sizing lets the popup take the size of the list set below instead of
        // covering the screen.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //加载popwindow布局
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.popup_window_ranking_classify, null);
        setContentView(contentView);

        ListView listView = (ListView) contentView
                .findViewById(R.id.lv_ranking_classify);
        // This cast requires the list's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.height=height;
        // Uses a quarter of the screen width, so a 1080px screen gives 270px.
        layoutParams.width=width/4;
        listView.setLayoutParams(layoutParams);

        //listview的适配
        if (mListPopupWindowAdapter != null) {
            mListPopupWindowAdapter = null;
        }
        mListPopupWindowAdapter = new ListPopupWindowAdapter1(activity, list,
                item,rowHeight);
        listView.setAdapter(mListPopupWindowAdapter);
        //popwindow的属性
        setFocusable(true);
        setAnimationStyle(R.style.AnimList);
        setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(android.R.color.transparent)));

        //popwindow位置
        this.showAsDropDown(ivClassify);
        //listView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first also fires the dismiss callback, and then the listener gets the
                // position.
                dismiss();
                mListener.onItemClickListener(position);
            }
        });
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Any key event on the list closes the popup and is consumed.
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
                // Touches that the list does not handle reach the content view and close the popup
                // after focus is dropped.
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
