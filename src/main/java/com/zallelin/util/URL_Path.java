package com.zallelin.util;

/**
 * The server root path ends with a slash; it is public and not final, so it can be reassigned.
 */
public class URL_Path {
    /*
        服务器根路径
     */
    public static String IP_PortNumber = "http://www.learning-site.example/";

    /*
        接口令牌，作为 token 参数随 e-code 与激活码请求发送
     */
    public static final String KEY = "zallelin-ecode-token";
}
