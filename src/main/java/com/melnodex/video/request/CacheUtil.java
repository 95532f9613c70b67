/*
 * Thin wrapper over SpHelper string preferences: put ignores empty keys or values, remove ignores
 * empty keys, and get passes any key through.
 */
package com.melnodex.video.request;

import base.core.common.prefs.SpHelper;
import lib.common.core.text.StringUtils;

public class CacheUtil {
	
	public static void remove(String key) {
		if(StringUtils.isEmpty(key)) return;
		SpHelper.remove(key);
	}
	
	public static String get(String key) {
		return SpHelper.getString(key);
	}
	
	public static void put(String key, String value) {
		if(StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) return;
		SpHelper.putString(key, value);
	}
}
