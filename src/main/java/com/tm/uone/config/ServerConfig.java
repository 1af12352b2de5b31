/*
 * Keeps the server addresses and the SDK debug switch in static fields that start at the
 * production constants. Each setter overwrites one field for the whole process, so it must run
 * before any code reads that field to take effect there.
 */
package com.tm.uone.config;

public class ServerConfig {

    public static final String TEST_HOST = "test-api.example";//测试服地址
    public static final String PMS_HOST = "pms.example";//生产pms地址
    public static final String UONE_HOST = "api.example";//生产uone地址
    /**
     * Unlike the other hosts, this one is an IP address with a port, and no field uses it by
     * default.
     */
    public static final String LOCAL_HOST = "172.16.0.134:8080";
    public static final String TPMS_HOST = "test-pms.example";//测试pms地址

    //pms地址
    public static String pmsHost = PMS_HOST;
    //uone地址
    public static String uoneHost = UONE_HOST;

    //心跳服务器地址(host:port)，为空时使用各类型的心跳服务器
    public static String heartbeatHost = null;

    //SDK调试模式
    public static boolean debugMode = false;

    public static void setDebugMode(boolean debugMode){
        ServerConfig.debugMode = debugMode;
    }

    public static void setPmsHost(String pmsHost){
        ServerConfig.pmsHost = pmsHost;
    }

    public static void setUoneHost(String uoneHost){
        ServerConfig.uoneHost = uoneHost;
    }

    public static void setHeartbeatHost(String heartbeatHost){
        ServerConfig.heartbeatHost = heartbeatHost;
    }
}
