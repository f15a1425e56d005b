/*
 * Holds course and reading endpoint URLs, each built by appending a path to the server address
 * from URL_Path.
 */
package com.zallelin.Resource;

import com.zallelin.util.URL_Path;

/**
 * 获取课程资源接口
 * 
 */
public class ReadUrlPath {

	public static String IP_PortNumber = URL_Path.IP_PortNumber;
	
	/**
	 * Paths are appended directly, so the base address must already end with a separator. The
	 * strings are computed once at class load, so reassigning these non-final fields later does
	 * not update the others.
	 */
	public static String baseUrl = IP_PortNumber;

	public static String Url_Read_BookIndex = baseUrl + "API/BookIndex";

	public static String Url_Read_getBookInfo = baseUrl + "API/getBookInfo";

	public static String Url_Home_JsonData = baseUrl + "API/getHomeInfo";

	public static String Url_Home_picture = baseUrl + "Public/uploads/cover/";
	public static String URL_HOME_INDEX_SYSTEM_LIST = baseUrl + "Index/API/getIndexSystemLists";

	public static String URL_HOME_SEARCH_LIST = baseUrl + "Index/API/searchVideo/";

	public static String URL_Achievement_Ranking = baseUrl + "API/rankAchieve.html";
	public static String URL_STARTTEACHER = baseUrl + "API/starTeacher.html";
	public static String URL_SiegeCollection = baseUrl + "API/siegeCollection.html";
	public static String URL_PROJECTDEVELOP = baseUrl + "API/projectDevelop.html";

}
