/*
 * Reads the "videoplay" object into a dplay flag and a player type. Missing keys give true and
 * AppConfig.PLAYER_ALI, and a null object leaves both unchanged.
 */
package com.melnodex.duoduocartoon.adconfig;

import lib.common.util.data.JsonUtils;

import org.json.JSONObject;

public class VideoPlayConfig {
	private boolean dplayEnabled = true;
	/**
	 * This is 0 before parse, which matches neither AppConfig.PLAYER_MELNODEX nor
	 * AppConfig.PLAYER_ALI.
	 */
	private int playerType;

	public int getPlayerType() {
		return playerType;
	}

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		dplayEnabled = JsonUtils.optInt(json,"dplayyk",1) == 1;
		playerType = JsonUtils.optInt(json,"playertype", AppConfig.PLAYER_ALI);
	}

	public boolean isDplayEnabled() {
		return dplayEnabled;
	}
}
