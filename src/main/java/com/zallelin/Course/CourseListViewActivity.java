/*
 * Shows a list of courses from CourseListViewAdapter, with an end-side filter drawer, a search
 * button and a back button. onCreate wires the views first and then the item click handler, which
 * opens VideoMediaPlayPage for the tapped row. Because the drawer is locked closed, it opens and
 * closes only through the filter button.
 */
package com.zallelin.Course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallelin.Home.SearchActivity;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPage;

import java.util.Map;

/**
 *
 * 课程 所有课程 相对应的类别， 班级 课程体系 之下 列表展示界面
 */
public class CourseListViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CourseListViewActivity";
    private ListView lv_course;
    private CourseListViewAdapter adapter;
    private DrawerLayout drawerLayout;
    private ImageView iv_filter;
    private ImageView iv_return;

    private ImageView iv_queryFunction; // 课程里面的查询功能

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_list_view);
        initViews();
        listViewOnItemClick();
    }

    private void initViews() {
        lv_course = (ListView)findViewById(R.id.lv_course);
         adapter = new CourseListViewAdapter(CourseListViewActivity.this);
        lv_course.setAdapter(adapter);

        drawerLayout = (DrawerLayout)super.findViewById(R.id.drawer_layout);

        // Locking closed blocks swipe gestures. openDrawer and closeDrawer called from code still
        // work, and that is how toggleRightSliding moves the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        iv_filter = (ImageView)super.findViewById(R.id.iv_filter);
        iv_return = (ImageView)super.findViewById(R.id.iv_return);
        iv_queryFunction = (ImageView)super.findViewById(R.id.iv_queryFunction);

        iv_filter.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        iv_queryFunction.setOnClickListener(this);
    }

    // 点击事件
    private void listViewOnItemClick() {
        lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the player on this row, with the extras SecondFragment's rows pass.
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);
                // The adapter's items must be Map<String, String> with entity_id and course_type,
                // since the cast above is unchecked. A missing key puts null into the extra.
                Intent intent = new Intent(CourseListViewActivity.this, VideoMediaPlayPage.class);
                intent.putExtra("entity_id", map.get("entity_id"));
                intent.putExtra("course_type", map.get("course_type"));
                startActivity(intent);
            }
        });
    }

    private void toggleRightSliding() {
        // Gravity.END targets the drawer on the end edge, so the layout must contain a drawer with
        // that gravity or openDrawer throws.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three image buttons, telling them apart by view id.
        switch (view.getId()) {
            case R.id.iv_queryFunction:
                startActivity(new Intent(CourseListViewActivity.this, SearchActivity.class));
                break;
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_filter:
                toggleRightSliding();
                break;
        }
    }
}
