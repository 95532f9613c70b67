/*
 * Collects the server endpoints, plus the parameter names and values that API calls put into
 * request params. The public endpoint URLs are built once, when the class initializes, from
 * AppConfig.SERVER.host, so that host has to be set before this class is first used.
 */
package com.melnodex.duoduocartoon.net.api;

import com.melnodex.duoduocartoon.adconfig.AppConfig;

public class ApiConstants {
    public static final String BASE_SONG_URL = "http://" + AppConfig.SERVER.host + "/baby/bb.php";

    private static final String SERVER_BASE_URL = "http://" + AppConfig.SERVER.host + "/baby/cartoon.php";

    /**
     * BASE_URL is the same string as SERVER_BASE_URL.
     */
    public static final String BASE_URL = SERVER_BASE_URL;

    public static final String BASE_LISTEN_URL = "http://" + AppConfig.SERVER.host + "/baby/usr/userv2.php";

    private static final String LEGACY_BASE_URL = "http://203.0.113.10/baby/cartoon.php";

    /**
     * These are keys for the params map. PROD and COMMON_PROD hold the same value.
     */
    public static final String TYPE = "type";
    public static final String ACT = "act";

    public static final String ID = "id";
    public static final String PG = "pg";
    public static final String PS = "ps";
    public static final String ALBUMID = "albumid";
    public static final String KEYWORD = "keyword";

    public static final String COMMON_USER = "user";
    public static final String PROD = "prod";
    public static final String COMMON_PROD = "prod";
    public static final String COMMON_PROTECT = "protect";
    public static final String COMMON_SOURCE = "source";
    public static final String COMMON_SDKV = "sdkv";
    public static final String COMMON_ANDROIDID = "androidid";

    /**
     * These are values sent under the TYPE and ACT keys.
     */
    public static final String TYPE_GETLIST = "getlist";
    public static final String ACT_DETAIL = "bookdetail";
    public static final String ACT_HOTLIST = "gethotlist";
    public static final String ACT_HOTKEY = "hotkey";
    public static final String ACT_SEARCH = "search";
    public static final String ACT_RECAPP = "recapp";
    public static final String ACT_LISTEN = "listen";
    public static final String ACT_BOOK = "booklist";
    public static final String ACT_REC_BOOK = "bookrec";
    public static final String ACT_GETVLIST = "getvlist";
    public static final String ACT_GETSLIST = "getslist";
    public static final String ACT_STARLIST = "getstarlist";
    public static final String ACT_GETGAME = "getgame";
    public static final String PID = "pid";
    public static final String PLATFORM = "platform";
    public static final String PLATFORM_AR = "ar";

    /**
     * PS_SIZE values are kept as strings because the params map holds only String values.
     */
    public static final String PS_SIZE_30 = "30";
    public static final String PS_SIZE_10 = "10";
}
