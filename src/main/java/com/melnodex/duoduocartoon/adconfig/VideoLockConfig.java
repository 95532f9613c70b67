/*
 * Holds the video-lock rules parsed from the "videolock" object through an eagerly created
 * singleton. shouldLock decides from a category id and a play count.
 */
package com.melnodex.duoduocartoon.adconfig;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoLockConfig {

	private static VideoLockConfig instance = new VideoLockConfig();
    public boolean enabled;
    public int skipCount;
    public ArrayList<Integer> whiteList;
    public ArrayList<Integer> blackList;

    public static VideoLockConfig getInstance() {
        return instance;
    }

    public void parse(JSONObject js) {
        enabled = js.optInt("enable", 0) == 1;
        // A missing "skip" uses Integer.MAX_VALUE, so shouldLock returns false for any smaller
        // play count.
        skipCount = js.optInt("skip", Integer.MAX_VALUE);
        JSONArray whiteArray = js.optJSONArray("wlist");
        if (whiteArray != null) {
            whiteList = GsonHolder.getGson().fromJson(whiteArray.toString(), new TypeToken<List<Integer>>() {}.getType());
        }
        JSONArray blackArray = js.optJSONArray("blist");
        if (blackArray != null) {
            blackList = GsonHolder.getGson().fromJson(blackArray.toString(), new TypeToken<List<Integer>>() {}.getType());
        }
    }

	/**
	 * Below skipCount it never locks. When enabled, it locks unless blackList contains the
	 * category; when disabled, it locks only categories in whiteList. For example, enabled with
	 * blist [3] and cateId 3 gives false.
	 */
	public boolean shouldLock(int cateId, int playTimes) {
	    if (playTimes < skipCount) {
	        return false;
        }
	    if (enabled && (blackList == null || (blackList != null && !blackList.contains(cateId)))) {
		    return true;
	    }
	    if (!enabled && whiteList != null && whiteList.contains(cateId)) {
		    return true;
	    }
	    return false;
    }
}
