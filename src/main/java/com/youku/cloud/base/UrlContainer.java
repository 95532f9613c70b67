/*
 * Static helpers that build request URLs for player configuration, token consumption and ad
 * fetching, sharing mutable static fields. getVideoAdv starts from the signed path that
 * getSignedParameter returns. It then appends device, session and network query parameters and
 * ends with the cached statistic string, which initStatisticsParameter fills on the first ad
 * request. Both signing routines hash the Unix time in seconds shifted by an offset field,
 * TIMESTAMP or CUSTOMTIMESTAMP, that callers may set. Setting SHOW_AD to false makes getVideoAdv
 * return an empty string.
 */
package com.youku.cloud.base;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.a.e.g;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.SessionUnitil;
import com.youku.cloud.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL列表,
 */
public class UrlContainer {

    /**
     * 是否打开广告请求，默认打开广告
     */
    public static boolean SHOW_AD = true;

    public static final String PLAYER_CONFIG_API = "https://api.youku.com/players/custom.json";
    public static final String PLAYER_CONSUME_API = "https://api.youku.com/players/consume.json";
    public static String verName = "6.2.0.1";

    private static final String TAG = "UrlContainer";

    // 广告丢失后报监控数据使用的参数
    public static final String AD_LOSS_URL = "http://count.atm.youku.com/mlog?";
    public static final String AD_LOSS_VERSION = "1";
    public static final int AD_LOSS_CODE100 = 100;
    public static final int AD_LOSS_CODE101 = 101;
    public static final int AD_LOSS_CODE200 = 200;
    public static final int AD_LOSS_CODE201 = 201;
    public static final int AD_LOSS_CODE202 = 202;
    public static final int AD_LOSS_CODE204 = 204;
    public static final int AD_LOSS_CODE205 = 205;
    public static final int AD_LOSS_CODE300 = 300;
    public static final int AD_LOSS_CODE301 = 301;

    public static final int AD_LOSS_STEP1 = 1;
    public static final int AD_LOSS_STEP2 = 2;
    public static final int AD_LOSS_STEP3 = 3;

    /**
     * Offset in seconds added to the local clock by getSignedParameter; at zero the device time is
     * used unchanged.
     */
    public static long TIMESTAMP = 0;

    public static final String CLB_DOMAIN = "http://gm.mmstat.com/yt/youkuclb.beats.gif";
    // ad
    public static final String OFFICIAL_YOUKU_AD_DOMAIN = "http://ad.api.3g.youku.com";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    // 订制信息验证中使用的时间戳偏移量
    public static long CUSTOMTIMESTAMP = 0;

    /**
     * Built once, when getVideoAdv finds it null or empty; later changes to device values are not
     * picked up unless it is cleared again.
     */
    public static String statistic;

    private static final String SECRET_TYPE = "md5";
    public static final String YOUKU_SECRET = "YOUR_YOUKU_SECRET";


    /**
     * The signature is "1_<time>_" plus md5 of vid, time and client secret joined by underscores;
     * with 1000123 ms on the clock and CUSTOMTIMESTAMP 5, time is 1005, so embsig is "1_1005_" +
     * md5(vid + "_1005_" + secret).
     */
    public static String getPlayerCustomInfoURL(String vid) {

        String client_secret = YoukuProfile.CLIENT_SECRET;
        String client_id = YoukuProfile.CLIENT_ID;
        long currentTime = System.currentTimeMillis() / 1000 + CUSTOMTIMESTAMP;
        String type = "1";
        String version = "2016032101";
        String ckey = "";
        String embsig = type + "_" + currentTime + "_"
                + StringUtils.md5(vid + "_" + currentTime + "_" + client_secret);
        return PLAYER_CONFIG_API + "?client_id=" + client_id + "&type=android&version=" + version + "&video_id=" + vid
                + "&embsig=" + embsig + "&ckey=" + ckey;
    }

    /**
     * The token is appended without URL encoding, so it must already be safe for a query string.
     */
    public static String getPlayerConsumeTokenUrl(String token) {
        return PLAYER_CONSUME_API + "?token=" + token;
    }

    /**
     * 获取广告url
     *
     * @param vid
     *            vid,能加载广告，vid是必传的
     */
    public static String getVideoAdv(String atm, String vid, VideoDefinition videoDefinition, boolean full_screen, int position) {
        // With ads off, callers receive an empty string rather than null and must check for it
        // before requesting.
        if (!SHOW_AD) {
            return "";
        }
        // Fills the shared statistic string on the first call, so the append near the end never
        // adds "null".
        if (TextUtils.isEmpty(statistic)) {
            initStatisticsParameter();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(OFFICIAL_YOUKU_AD_DOMAIN);
        // Yields "/adv?_t_=...&e=md5&_s_=...", so the query string is already open and every later
        // parameter starts with "&".
        builder.append(getSignedParameter(METHOD_GET, "/adv"));
        // vid
        builder.append("&vid=");
        builder.append(vid);
        // 广告位:默认暂时填1视频广告
        builder.append("&site=");
        builder.append(1);

        // position 广告位置：1,pre;2. middle; 3, post
        builder.append("&position=");
        builder.append(position);
        // full_screen 是否全屏广告: 0表示未全屏，1表示全屏播放广告
        builder.append("&is_fullscreen=");
        builder.append(full_screen ? "1" : "0");
        // player_type：播放器类型
        builder.append("&player_type=");
        builder.append("mdevice");
        // sessionid
        builder.append("&sessionid=");
        builder.append(SessionUnitil.playEvent_session);
        // device_type
        builder.append("&device_type=");
        builder.append(DeviceInfo.getBT());
        // device_brand
        builder.append("&device_brand=");
        // Build fields can contain spaces or other reserved characters, so they go through
        // getTextEncoder; the values from DeviceInfo are appended as returned.
        builder.append(getTextEncoder(Build.BRAND));
        // net
        builder.append("&net=");
        builder.append(DeviceInfo.getNetType());
        // device_model等同于mdl
        builder.append("&mdl=");
        builder.append(getTextEncoder(Build.MODEL));
        // device_pixel
        builder.append("&dvw=");
        builder.append(DeviceInfo.getScreenWidth());
        builder.append("&dvh=");
        builder.append(DeviceInfo.getScreenHeight());
        // dpi
        builder.append("&dprm=");
        builder.append(DeviceInfo.getDprm());
        // os_version
        builder.append("&osv=");
        builder.append(getTextEncoder(Build.VERSION.RELEASE));
        // aid
        builder.append("&aid=");
        builder.append(DeviceInfo.getAndroidId());
        // aw
        builder.append("&aw=a");
        // rst
        builder.append("&rst=flv");
        // noqt
        builder.append("&noqt=");
        builder.append("0");
        // dq按画质区分清晰度
        builder.append("&dq=");
        // Picks the dq value: "mp4" when g.d() returns true, "hd2" otherwise.
        if (g.d()) {
            builder.append("mp4");
        } else {
            builder.append("hd2");
        }
        builder.append("&version=");
        // 广告版本号
        builder.append("1.0");
        // vc
        builder.append("&vc=");
        builder.append("0");
        // pid等统计参数
        builder.append("&");
        // statistic begins with "pid=" and no separator, so the "&" appended just before it is
        // required.
        builder.append(statistic);
        // atm
        builder.append("&atm=");
        builder.append(atm);
        // Sends the same CLIENT_ID that getPlayerCustomInfoURL sends as client_id.
        builder.append("&partnerid=");
        builder.append(YoukuProfile.CLIENT_ID);

        return builder.toString();
    }


    /**
     * 根据请求的方式和路径生成签名参数
     *
     * @param method
     *            请求方式
     * @param path
     *            请求路径
     * @return : <path>?_t_=<timestamp>&e=md5&_s_=<signature> e为加密类型 _s_=md5(<method>:<path>:<timestamp>:<appSecret>)
     */
    public static String getSignedParameter(final String method, final String path) {
        // Whole seconds plus the TIMESTAMP offset; 1000123 ms with TIMESTAMP -3 gives "997".
        String time = String.valueOf(System.currentTimeMillis() / 1000 + TIMESTAMP);
        // 加密类型
        String type = SECRET_TYPE;
        // md5(method:path:timestamp:secret)
        String signature = StringUtils.md5(method + ":" + path + ":" + time + ":" + YOUKU_SECRET);
        // For GET and "/adv" at time 997 this returns "/adv?_t_=997&e=md5&_s_=" +
        // md5("GET:/adv:997:" + YOUKU_SECRET); the time in the URL must match the one hashed.
        return path + "?_t_=" + time + "&e=" + type + "&_s_=" + signature;
    }

    /**
     * 对字符串进行URL编码
     *
     * @param str
     * @return 编码后的字符串, 编码失败时返回原字符串
     */
    public static String getTextEncoder(String str) {
        // Null or empty input gives an empty string, so callers appending the result never write
        // "null".
        if (str == null || "".equals(str)) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught; the original text is returned unencoded.
        return str;
    }




    private static void initStatisticsParameter() {
        StringBuilder builder = new StringBuilder();
        builder.append("pid=");
        builder.append(YoukuProfile.PID);
        // guid and operator are added only when non-empty, while mac, imei and network are always
        // written, even if their values are empty.
        if (!TextUtils.isEmpty(DeviceInfo.getGUID())) {
            builder.append("&guid=");
            builder.append(DeviceInfo.getGUID());
        }
        builder.append("&mac=");
        builder.append(DeviceInfo.getMac());
        builder.append("&imei=");
        builder.append(DeviceInfo.getIMEI());
        builder.append("&ver=");
        builder.append(verName);
        if (!TextUtils.isEmpty(DeviceInfo.getOperator())) {
            builder.append("&operator=");
            builder.append(DeviceInfo.getOperator());
        }
        builder.append("&network=");
        builder.append(DeviceInfo.getNetworktype());

        // Assigned only after the whole string is built, so the TextUtils.isEmpty check in
        // getVideoAdv sees either nothing or the full parameter list.
        statistic = builder.toString();
    }

}
