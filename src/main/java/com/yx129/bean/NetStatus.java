/*
 * Constants for reading server responses: the JSON key names to look up and the numeric status
 * values to compare them against.
 */
package com.yx129.bean;

public class NetStatus {

    /**
     * 服务端返回的数据常量
     */
    public static final String MESSGE = "msg";
    public static final String CODE = "code";
    public static final String VERSION = "version";
    public static final String URL = "url";
    public static final String INFORMATION = "information";
    public static final String ISOPENMSG = "if_open";


    /**
     * 服务端返回的状态码信息
     */
    public static final int SUCCESS = 100;
    public static final int HASMESSEGE = 1;
    public static final int NOMESSEGE = 0;


}
