package com.bratarel.whdoctor.core;

/**
 * 全局运行时数据
 */
public class Common {

    /** 服务器会话id，为空时请求不带Cookie */
    public static String SESSIONID = "";
}
