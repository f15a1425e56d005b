/*
 * Holds the server endpoint URLs as public static strings, each built by appending an API path to
 * a base taken from URL_Path.IP_PortNumber. The values are computed once, when the class is
 * initialized. Because the fields are not final, they can be reassigned, but changing
 * IP_PortNumber or baseUrl later does not rebuild the URLs that were already concatenated.
 */
package com.zallelin.Home;

import com.zallelin.util.URL_Path;

public class HomeUrlPath {


    /**
     * Copied from URL_Path when this class is initialized; later changes to either field do not
     * flow into the other.
     */
    public static String IP_PortNumber = URL_Path.IP_PortNumber;
    public static Boolean falg = true;

    /**
     * Paths are appended with no separator and none of them starts with '/', so the base is
     * expected to supply the trailing slash.
     */
    public static String baseUrl = IP_PortNumber;

    /**
     * Each URL below is base plus path, fixed at class initialization.
     */
    public static String Url_Home_JsonData = baseUrl + "Index/API/getHomeInfo";
    /**
     * This prefix ends in '/', so a file name can be appended directly.
     */
    public static String Url_Home_picture = baseUrl + "Public/uploads/cover/";// 获取网址图片路径
    public static String URL_HOME_INDEX_SYSTEM_LIST = baseUrl
            + "Index/API/getIndexSystemLists"; // 视频
    /**
     * Ends in '/', so a search value can be appended as the last path segment.
     */
    public static String URL_HOME_SEARCH_LIST = baseUrl
            + "Index/API/searchVideo/"; // 搜索
    public static String URL_eCodeResource = baseUrl
            + "API/eCodeResource"; // 资源接口
    public static String URL_eCodeIndex = baseUrl
            + "API/eCodeIndex"; // 首页
    public static String URL_eCodeCollect = baseUrl
            + "API/eCodeCollect"; // 收藏
    public static String URL_eCodeNote = baseUrl
            + "API/eCodeNote"; // 笔记
    public static String URL_eCodeMyCollectDeleteAll = baseUrl
            + "API/eCodeMyCollectDeleteAll"; // 删除我的收藏
    public static String URL_eCodeSpecialResource = baseUrl
            + "API/eCodeSpecialResource"; //专题
    /**
     * These endpoints carry a ".html" suffix while most others do not, so each path must be kept
     * exactly as the server expects.
     */
    public static String URL_Achievement_Ranking = baseUrl
            + "API/rankAchieve.html"; //获取成就排行
    public static String URL_STARTTEACHER = baseUrl
            + "API/starTeacher.html"; //获取当前主讲老师
    public static String URL_SiegeCollection = baseUrl
            + "API/siegeCollection.html"; //获取金三角数据
    public static String URL_PROJECTDEVELOP = baseUrl
            + "API/projectDevelop.html"; //获取项目开发数据
    /**
     * The rest of the endpoints sit under "API/" directly, with no "Index/" prefix.
     */
    public static String COMMUNITY = baseUrl
            + "API/community";  //小众交流页面
    public static String INDEXHOTPOST = baseUrl
            + "API/IndexHotPost";  //论坛热帖
    public static String LanguageCategoryUrl = baseUrl
            + "API/LanguageCategory";  //获取在线学习分类
    public static String DiscouverCourseUrl = baseUrl
            + "API/DiscoverCourse";  //获取在线学习分类下的数据
    public static String GETMOBILEIMEI = baseUrl
            + "API/getMobileImei";  //获取m站数据
    public static String SAVEURLTOPC = baseUrl
            + "API/saveUrlToPc";  //pc端原型定位
    public static String GETSONCATEGORY = baseUrl
            + "API/getSonCategory";  //获取分类数据
    public static String FORUMINDEX = baseUrl
            + "API/forumIndex";  //论坛首页
    public static String GETFORUMDATAS = baseUrl
            + "API/getForumDatas";  //获取板块数据
    public static String GETMYPOST = baseUrl
            + "API/getMyPost";  //获取我发布的帖子数据
    public static String GETMYREPLY = baseUrl
            + "API/getMyReply";  //获取我的回复数据
    public static String POSTVIEW = baseUrl
            + "API/postview";  //获取论坛详情数据
    public static String FORUMOPERATE = baseUrl
            + "API/forumOperate";  //论坛帖子操作接口，比如是否收藏，是否点赞
    public static String EDITSUBPOST = baseUrl
            + "API/editSubPost";  //进入编辑二级回复获取二级回复内容
    public static String DELETESUBPOST = baseUrl
            + "API/deleteSubPost";  //删除回复
    public static String DELETEMAINPOST = baseUrl
            + "API/deleteMainPost";  //删除帖子
    public static String SAVEFORUMREPLY = baseUrl
            + "API/saveForumReply";  //发布回复
    public static String SAVESUBPOST = baseUrl
            + "API/saveSubPost";  //发布二级回复
    public static String NEWPOST = baseUrl
            + "API/newpost";  //发帖
    public static String EDITMAINPOST = baseUrl
            + "API/editMainPost";  //编辑帖子
    public static String GETBBSFORUMS = baseUrl
            + "API/getBbsForums";  //获取论坛板块
    public static String GETBBSTHEMES = baseUrl
            + "API/getBbsThemes";  //获取论坛专题
    public static String GETBBSBOOKS = baseUrl
            + "API/getBbsBooks";  //获取论坛教材
    public static String GETBBSCATALOGS = baseUrl
            + "API/getBbsCatalogs";  //论坛目录接口
    public static String PUBLISHPOST = baseUrl
            + "API/publishPost";  //投稿中心发帖
    public static String GETUSERUNIQID = baseUrl
            + "API/getUserUniqid";  //获取用户当前登录设备码
}
