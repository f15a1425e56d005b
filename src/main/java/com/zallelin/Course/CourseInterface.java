package com.zallelin.Course;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * No method returns a value, so any result must reach the caller through the Handler passed in.
 * The int requestCode is the only per-call identifier in the signatures, so callers sharing one
 * Handler need distinct codes to tell calls apart.
 */
public interface CourseInterface {
    /**
     * @param context
     * @param handler
     * @param URL
     * @param params
     * @param requestCode
     *
     * 收藏课程
     */
    public void collectCourse(Context context, Handler handler, String URL, Map<String,String> params, int requestCode);
    /**
     * @param context
     * @param handler
     * @param URL
     * @param params
     * @param requestCode
     *
     * 取消收藏课程
     */
    public void cancelCollectCourse(Context context, Handler handler, String URL, Map<String,String> params, int requestCode);
    /**
     * @param context
     * @param handler
     * @param URL
     * @param params
     * @param requestCode
     *
     * 查询是否收藏此课程
     */
    public void isCollectCourse(Context context, Handler handler, String URL, Map<String,String> params, int requestCode);
    /**
     * @param context
     * @param handler
     * @param URL
     * @param requestCode
     *
     * 获取全部课程
     */
    public void getAllCourse(Context context, Handler handler, String URL, int requestCode);
    /**
     * @param context
     * @param handler
     * @param URL
     * @param requestCode
     *
     * 获取课程对应分类
     */
    public void getAllCategory(Context context, Handler handler, String URL, int requestCode);
    /**
     * @param context
     * @param handler
     * @param URL
     * @param requestCode
     *
     * 获取全部课程体系
     */
    public void getCourseSystem(Context context, Handler handler, String URL, int requestCode);
}
