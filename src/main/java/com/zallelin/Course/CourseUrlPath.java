/*
 * Holds the server endpoint URLs for courses, favorites and e-code catalogs, each formed by
 * appending an API path to the shared base address.
 */
package com.zallelin.Course;

import com.zallelin.util.URL_Path;

public class CourseUrlPath {
	/**
	 * Copied once when the class initializes, and the URL strings below are concatenated at that
	 * time, so later changes to IP_PortNumber or baseUrl do not alter them.
	 */
	public static String IP_PortNumber = URL_Path.IP_PortNumber;
		public static String baseUrl = IP_PortNumber;

	/* 课程相关接口 */
	public static String Url_Course_LIST_BY_CONDITION= baseUrl+"Index/API/getAllCourse";  // 全部课程
	public static String Url_Course_Category=baseUrl+"Index/API/getAllCategory";          // 课程类别
	public static String Url_Course_Tx_Category_Id= baseUrl+"Index/API/getSystemCourseByCategoryId";  // 体系课程列表
	public static String Url_Course_Sz_Sp_Category_Id= baseUrl+"Index/API/getPracticeOrPieceCourseByCategoryId"; // 实战、片段课程列表
	public static String Url_Course_New_Hot= baseUrl+"Index/API/gethnSystemCourse";              // 最新、最热课程列表
	/**
	 * Ends with course_id/, so callers append the course ID directly.
	 */
	public static String URL_SYSTEM_COURSE = baseUrl + "Index/API/getSystemCourseInfo/course_id/";  //系统课程接口url
	
	/* 收藏相关接口  */
	public static String URL_IS_COLLECT_COURSE = baseUrl +"Index/API/isCollectCourse/";  //判断是否收藏课程
	public static String URL_IS_COLLECT_VIDEO = baseUrl + "Index/API/isCollectVideo/";  //判断是否收藏视频
	public static String URL_COLLECT_COURSE = baseUrl +"Index/API/collectCourse/";  //收藏课程接口 
	public static String URL_COLLECT_VIDEO = baseUrl + "Index/API/collectVideo/";  //收藏视频接口
	public static String URL_CANCEL_COLLECT_COURSE = baseUrl +"Index/API/cancleCollectVideo/";  //取消收藏课程接口 
	public static String URL_CANCEL_COLLECT_VIDEO = baseUrl	+ "Index/API/cancleCollectVideo/";  //取消收藏视频接口

	/* e-code 图书目录接口 */
	public static String ECODECATALOGLIST = baseUrl + "API/eCodeCatalogList/";  //e-code图书目录
}
