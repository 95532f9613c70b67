/*
 * Static helpers that reach other apps through intents: checking whether a package is installed,
 * starting a package's launcher activity with or without playback extras, and opening a store
 * details page or the developer settings screen. Every method except launchVideoApp catches its
 * own exceptions and returns quietly, so callers get no signal that nothing opened.
 */
package com.melnodex.duoduocartoon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.duoduocartoon.MyApplication;

import lib.common.core.text.StringUtils;

public class AppUtils {

	private static final String TAG = "SysUtils";

	/**
	 * 判断对应的包名的app是否已安装
	 * 
	 * @param packname
	 *            包名
	 * @return 是否已安装
	 */
	public static boolean isAppInstalled(Context context, String packname) {
		// A null or empty name counts as not installed, and the package manager is never asked.
		if (TextUtils.isEmpty(packname)) {
			return false;
		}
		PackageInfo info = null;
		try {
			// An absent package makes getPackageInfo throw; the empty catch leaves info null,
			// which yields false.
			info = context.getPackageManager().getPackageInfo(packname, 0);
		} catch (Exception e) {
		}
		if (info == null) {
			return false;
		}
		return true;
	}

	public static void launchVideoApp(Context iContext, String iPackname,
			int iAid, int iTid) {
		PackageManager pkgManager = iContext.getPackageManager();
		Intent i = new Intent();
		i = pkgManager.getLaunchIntentForPackage(iPackname);
		// A null intent means the package is missing or has no launcher activity, so nothing is
		// started.
		if (i == null) {
			return;
		}
		i.putExtra("opentype", "playvideo");
		i.putExtra("cid", iAid);
		i.putExtra("method", 15);
		i.putExtra("rid", iTid);
		// This call has no try/catch, so a failing startActivity reaches the caller.
		iContext.startActivity(i);
	}

	/**
	 * 打开一个apk
	 * 
	 * @param pkgname
	 *            ：打开的app的包名
	 */
	public static void launchApp(Context context, String pkgname) {
		if (StringUtils.isEmpty(pkgname)) {
			return;
		}
		try {
			PackageManager pkgManager = context.getPackageManager();
			Intent i = new Intent();
			i = pkgManager.getLaunchIntentForPackage(pkgname);
			// A null launch intent makes startActivity fail, and the catch below turns that into a
			// silent no-op.
			context.startActivity(i);
		} catch (Exception e) {

		}
	}

	/**
	 * Fallback when no preferred store is installed: hands the app's details link to whatever app
	 * handles it.
	 */
	public static void downloadApp(String appId) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
			// The start goes through the application context, which has no task of its own, so
			// this flag is needed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.AppContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 进入市场打分
	 */
	public static void openMarket(final Activity ctx) {
		try {
			// The store opens this app's own listing because the URL uses its package name.
			String url = "market://details?id=" + ctx.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ctx.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 打开开发者设置
	 */
	public static void openDevSettings(Activity ctx) {
		try {
			// Catching Throwable means a device without this settings screen just opens nothing.
			ctx.startActivity(new Intent(
					android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
		} catch (Throwable t) {

		}
	}
}
