package com.zallelin.util;

/**
 * The server root path ends with a slash; it is public and not final, so it can be reassigned.
 */
public class URL_Path {
    /*
        服务器根路径
     */
    public static String IP_PortNumber = "http://www.learning-site.example/";
}
