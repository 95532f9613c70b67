/*
 * Turns a paged JSON response into a DuoList by running each array element through a JsonMapper,
 * and writes a list back out through the same mapper. Page number and hasMore come from the root
 * object. A bad element is skipped, so the list can hold fewer items than the array has.
 */
package com.melnodex.video.data.parser;

import com.melnodex.video.data.DuoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the array under key through a mapper; the page comes from "curpage", hasMore from a
 * nonzero "more". Items mapped to null are dropped.
 */
public class JsonListParser<T> {

    public DuoList<T> parse(JSONObject root, String key, JsonMapper<T> mapper, Object a, Object b) {
        DuoList<T> list = new DuoList<>();
        // A null root gives an empty list with page and hasMore left at the DuoList defaults.
        if (root == null) return list;
        list.setCurPage(root.optInt("curpage"));
        list.setHasMore(root.optInt("more") != 0);
        JSONArray arr = root.optJSONArray(key);
        // A missing or non-array key stops the loop at once, leaving only the page fields set.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            try {
                // Non-object elements and elements whose mapping throws JSONException are dropped
                // alone; the rest of the array is still read.
                T item = o == null ? null : mapper.parse(o);
                if (item != null) list.add(item);
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    /**
     * Output goes under the fixed key "list" with no "curpage" or "more", so parse reads it back
     * only when called with key "list".
     */
    public JSONObject toJson(List<T> list, JsonMapper<T> mapper) {
        JSONObject root = new JSONObject();
        JSONArray arr = new JSONArray();
        for (T item : list) {
            JSONObject o = mapper.toJson(item);
            if (o != null) arr.put(o);
        }
        try {
            root.put("list", arr);
        } catch (JSONException ignored) {
        }
        return root;
    }
}
