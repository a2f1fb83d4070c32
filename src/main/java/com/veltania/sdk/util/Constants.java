/*
 * Shared SDK flags, counters and key strings held as static fields, some of them changed at
 * runtime, next to fixed debug and version values.
 */
package com.veltania.sdk.util;

public class Constants {
    public final static boolean ISDEBUG = false;
    public final static String VERSION = "1.6.2";
    public static int surplustime = 60;
    public static int bindsurplustime = 60;
    public static long systemTime = 0;//系统倒计时
    public static boolean downTag = false;
    public static boolean ISHOW = true;// 是否显示服务条款以及游玩币信息 存在生命周期 默认显示
    public static boolean ISHOWYUWAN = false;
    public static String URL = "url";
    public static String TITILE = "title";

}
