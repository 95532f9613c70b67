package com.melnodex.video.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps one JSON object to an item and back.
 */
public interface JsonMapper<T> {
    T parse(JSONObject o) throws JSONException;

    JSONObject toJson(T item);
}
