/*
 * Holds process-wide static state for the app: package and version details, device identifiers,
 * the distribution channel, screen metrics and player or cache flags taken from AppConfig. init
 * stores the context, chooses the app directory through CacheDirs, then fills the identifier and
 * version fields once, guarded by inited. initLog sets up the log files and the channel, and
 * initUIPart fills the screen fields from an Activity. The device ID comes from the telephony
 * service when the privacy preference is set, otherwise from a ".id" file, with a random UUID
 * generated and saved when none is stored.
 */
package com.melnodex.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import base.common.android.io.FileUtils;
import base.lib.app.file.PathUtils;
import base.core.app.log.Logger;
import base.core.common.prefs.SpHelper;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.util.ImageLoaderHelper;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class DuoVideoLib {

	private static final String TAG = "AppContext";

	public static String PACKAGE_NAME;
	public static int VERSION = 0;
	public static String VERSION_NAME;
	public static String VERSION_CODE;
	public static String INSTALL_SOURCE;
	public static String ANDROID_ID;
	public static String IMEI;
	public static String DEVICE_ID;
	public static String MAC_ADDR;
	public static Context CONTEXT = null;
	public static boolean BUILD_IN = false;

	public static String CLIENT_NET_IP;
	public static String UMENG_CHANNEL = "melnodex";
	public static int WIDTH = 0;// 此处的高度的宽度不包含16/9的虚拟键盘。
	public static int HEIGHT = 0;
	public static int DENSITY_DPI = 0;
	public static float DENSITY = 0;

	public static boolean IS_DEBUG = false;
	private static boolean inited = false;

	public static String SYSTEM_NAME = "unknown";


	/**
	 * Sets SYSTEM_NAME to "miui" when a package of that name is found and to an empty string when
	 * the lookup throws, replacing the "unknown" default.
	 */
	private static void SystemName() {
		String miuiPackName = "miui";
		PackageManager pm = CONTEXT.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(miuiPackName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			SYSTEM_NAME = "";
			packageInfo = null;
		}
		if (packageInfo != null)
			SYSTEM_NAME = "miui";

	}

	private static String sChannel;
	public static String getChannelInfo(){

		// Only a non-empty result is cached, so an empty lookup is repeated on every call. The
		// Walle channel wins, and the UMENG_CHANNEL manifest metadata is only the fallback.
		if ( TextUtils.isEmpty(sChannel)){
			sChannel = WalleChannelReader.getChannel(MyApplication.AppContext, "");
			if ( TextUtils.isEmpty(sChannel) ) {
				try {
					ApplicationInfo info = MyApplication.AppContext.getPackageManager()
							.getApplicationInfo(MyApplication.AppContext.getPackageName(),
									PackageManager.GET_META_DATA);
					if (info != null && info.metaData != null) {
						Object item = info.metaData.get("UMENG_CHANNEL");
						if (item != null)
							sChannel = item.toString();
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		return sChannel;
	}

	public static String getString(int id) {
		return CONTEXT != null ? CONTEXT.getString(id) : "";
	}

	/**
	 * 初始化全局变量上下文paths等
	 * 
	 * @param paramContext
	 * @return
	 */
	public static boolean init(Context paramContext) {
		// These two steps run on every call, even after a successful init, so a later call
		// replaces CONTEXT.
		ImageLoaderHelper.init2(paramContext);
		CONTEXT = paramContext;
		if (inited) {
			return true;
		}
		try {
			PACKAGE_NAME = paramContext.getPackageName();
			// Returning here leaves inited false, so a later call tries again from the start.
			if ( !CacheDirs.chooseAppDir()) {
				return false;
			}
			try {
				ANDROID_ID = Settings.System.getString(
						paramContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception ignore) {
			}
			// Must follow chooseAppDir, because reading the device ID file depends on the
			// directory CacheDirs picked.
			initDeviceId();
			PackageManager pm = paramContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(PACKAGE_NAME, 0);
			// VERSION_CODE holds the version name and VERSION holds the numeric code. For name
			// "3.1" with the default channel, VERSION_NAME is "duoduocartoon_ar_3.1" and
			// INSTALL_SOURCE is "duoduocartoon_ar_3.1_melnodex".
			VERSION_CODE = info.versionName;
			VERSION = info.versionCode;
			VERSION_NAME = "duoduocartoon_ar_" + VERSION_CODE;
			INSTALL_SOURCE = VERSION_NAME + "_" + UMENG_CHANNEL;
			IS_DEBUG = false;
			int flag = info.applicationInfo.flags;
			// BUILD_IN is only ever set to true and never cleared.
			if (((flag & ApplicationInfo.FLAG_SYSTEM) != 0)
					|| ((flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0))
				BUILD_IN = true;

			SystemName();

		} catch (Exception ignore) {
			// Any failure, such as the package lookup, returns false without setting inited.
			return false;
		}
		inited = true;
		return true;
	}

	public static void initDeviceId() {
		try {
			DEVICE_ID = readDeviceId(MyApplication.AppContext);
		} catch (Exception ex) {
		}

		// When ANDROID_ID could not be read, the device ID stands in for it.
		if (StringUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID = DEVICE_ID;
		}
	}

	public static void initLog(Context ctx) {
		Logger.initDebugLog(false, PathUtils.join(CacheDirs.getDir(10), "debug.log"));
		Logger.initTraceLog(false, PathUtils.join(CacheDirs.getDir(10), "trace.log"));
		Logger.getInstance().setLevel(2);
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				// This may replace the "melnodex" default with an empty value when neither channel
				// source has one.
				UMENG_CHANNEL = getChannelInfo();
			}

		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	public static void initUIPart(Activity ctx) {
		try {
			// A zero in any field triggers a recompute. WIDTH takes the shorter side and HEIGHT
			// the longer, so the result does not depend on orientation: a 1920x1080 landscape
			// screen gives WIDTH 1080 and HEIGHT 1920.
			if (WIDTH == 0 || HEIGHT == 0 || DENSITY == 0
					|| DENSITY_DPI == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				Display display = ctx.getWindowManager().getDefaultDisplay();
				display.getMetrics(dm);
				WIDTH = Math.min(dm.heightPixels, dm.widthPixels);
				HEIGHT = Math.max(dm.heightPixels, dm.widthPixels);
				Log.i("lima", "width :" + DuoVideoLib.WIDTH + ", height :"
						+ DuoVideoLib.HEIGHT);
				DENSITY = dm.density;
				DENSITY_DPI = dm.densityDpi;
			}
		} catch (Exception ex) {
			Log.i("lima", ex.getMessage());
			System.out.println(ex);
		}
	}


	public static boolean isAliPlayer() {
		return AppConfig.PLAYER_TYPE == 2;
	}
	public static boolean isQQ() {

		return TextUtils.equals(DuoVideoLib.UMENG_CHANNEL, "qq");
	}

	public static boolean isVPlayerMelnodex() {
		return AppConfig.VIDEO_PLAY_CONF.getPlayerType() == 1;
	}

	//hot渠道单独处理
	public static boolean isVideoCache() {
		// The "hot" channel turns on caching whatever the config says.
		if(TextUtils.equals("hot",getChannelInfo())){
			return true;
		}
		return AppConfig.USE_VIDEO_CACHE || isAliPlayer();
	}

	private static final String DEVICE_ID_FILENAME = ".id";

	private static String readDeviceId(Context c) {
		String deviceId = "";
		try {
			// The telephony ID is only requested when the "key_pricavy" preference is true. IMEI
			// is set only on that path.
			boolean pricay = SpHelper.getBoolean("key_pricavy", false);
			if (pricay)
				deviceId = ((TelephonyManager) c
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
		} catch (Exception ignore) {
		}
		if (!StringUtils.isEmpty(deviceId)) {
			IMEI = deviceId;
			return deviceId;
		}
		// The file lives in the directory that CacheDirs.getDir(1) returns.
		File deviceIdFile = new File(PathUtils.join(CacheDirs.getDir(1),
				DEVICE_ID_FILENAME));
		if (deviceIdFile.exists()) {
			byte[] bytes = new byte[1024];

			StringBuilder sb = new StringBuilder();

			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(deviceIdFile);
				int count;
				// Reads the file in chunks of up to 1024 bytes and decodes each chunk with the
				// platform default charset.
				while ((count = inStream.read(bytes)) > 0) {
					sb.append(new String(bytes, 0, count));
				}
				// An empty file counts as no stored ID, so a new one is generated and written.
				deviceId = sb.length() > 0 ? sb.toString() : null;
			} catch (Exception ex) {
				deviceId = null;
			} finally {
				if (inStream != null)
					try {
						inStream.close();
					} catch (IOException ignore0) {
					}
			}
		} else {
			deviceId = null;
			try {
				// Creates an empty file up front, and the failure is ignored. writeDeviceId below
				// tries to write the file regardless.
				deviceIdFile.createNewFile();
			} catch (IOException ignore) {
			}
		}
		if (deviceId == null) {
			// A new random ID is generated only when the file was missing, empty or could not be read.
			deviceId = UUID.randomUUID().toString();
			writeDeviceId(deviceIdFile, deviceId);
		}
		return deviceId;
	}

	/**
	 * Overwrites the whole file with the given string. It returns true only when the write
	 * completed, and logs an IOException otherwise.
	 */
	private static boolean writeDeviceId(File oFile, String paramString) {
		OutputStreamWriter oOutPut = null;
		boolean ret = false;
		try {
			OutputStream os = new FileOutputStream(oFile);
			oOutPut = new OutputStreamWriter(os);
			oOutPut.write(paramString);
			ret = true;
		} catch (IOException Err) {
			Logger.logException(Err);
		} finally {
			if (oOutPut != null) {
				try {
					oOutPut.close();
				} catch (IOException eee) {
				}
			}
		}
		return ret;

	}

}
