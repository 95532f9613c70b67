/*
 * Decodes response bytes into an org.json JSONObject and encodes one back to bytes, through one
 * shared instance from getInstance. parseWithResult cuts off a trailing script tag and also pulls
 * the "sign" and "ret" fields into a ParseResult, while parse only builds the object. Bytes and
 * strings convert with the platform default charset.
 */
package com.melnodex.video.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.util.data.JsonUtils;
import lib.common.core.text.StringUtils;

/**
 * A parser which operates over JSON strings.
 */
public class JsonParser implements ResponseParser<JSONObject> {
    private static JsonParser instance = new JsonParser();

    public static JsonParser getInstance() {
        return instance;
    }

    private JsonParser() {
    }

    @Override
    public ParseResult<JSONObject> parseWithResult(byte[] data) {
        ParseResult<JSONObject> result = new ParseResult<JSONObject>();
        String str = new String(data);
        if (StringUtils.isEmpty(str)) {
            // Empty input yields null rather than a ParseResult, so callers see null here.
            return null;
        }

        // Drop anything appended after the JSON body, starting at a "<script" tag
        try {
            int pos = str.indexOf("<script");
            // The text is cut only when the tag follows at least one character.
            if (pos > 0) {
                str = str.substring(0, pos);
            }
        } catch (Exception e) {
        }

        try {
            JSONObject json = new JSONObject(str);
            result.data = json;
            result.sign = JsonUtils.optString(json, "sign", "");
            // A missing "ret" counts as 200.
            result.code = JsonUtils.optInt(json, "ret", 200);
        } catch (JSONException e) {
            // Malformed JSON still returns a result, with data null, code 0 and sign null, unlike
            // the "" default for a missing field.
            result.sign = null;
        }
        return result;
    }

    @Override
    public JSONObject parse(byte[] data) {
        String str = new String(data);
        if (StringUtils.isEmpty(str)) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public byte[] serialize(JSONObject source) {
        if (source == null) {
            return null;
        }
        byte[] byteResult;
        try {
            byteResult = source.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
        return byteResult;
    }
}
