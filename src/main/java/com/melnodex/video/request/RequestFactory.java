/*
 * Creates a new DataRequest on each call around the parser from JsonParser.getInstance or
 * StringParser.getInstance, so callbacks and flags are not shared between requests.
 */
package com.melnodex.video.request;

import com.melnodex.video.data.parser.JsonParser;
import com.melnodex.video.data.parser.StringParser;
import org.json.JSONObject;

public class RequestFactory {

	public static DataRequest<JSONObject, JsonParser> newJsonRequest() {
		return new DataRequest<JSONObject, JsonParser>(JsonParser.getInstance());
	}

	public static DataRequest<String, StringParser> newStringRequest() {
		return new DataRequest<String, StringParser>(StringParser.getInstance());
	}
}
