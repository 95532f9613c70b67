/*
 * Maps one server item object to a CommonBean and back for JsonListParser and other JsonMapper
 * users. parse reads each key with opt getters, so missing keys give 0 or "" instead of failing.
 * toJson writes the same keys, so a bean written and parsed again keeps those fields. Fields
 * outside the key list, such as localPath or downloadState, are not written.
 */
package com.melnodex.video.data.parser;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.SourceType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's item keys: id, name, pic, cpic, starpic, restype, url, type, pid, desc, playcnt,
 * duration (seconds), filesize, ver, isnew.
 */
public class CommonBeanParser implements JsonMapper<CommonBean> {
    /**
     * One shared instance: the parser keeps no fields, so every caller can use it.
     */
    private static final CommonBeanParser INSTANCE = new CommonBeanParser();

    public static CommonBeanParser getInstance() {
        return INSTANCE;
    }

    @Override
    public CommonBean parse(JSONObject o) throws JSONException {
        CommonBean b = new CommonBean();
        // org.json's optInt gives 0 for a missing or non-numeric key, and optString gives "", so a
        // partial object still yields a bean.
        b.id = o.optInt("id");
        b.name = o.optString("name");
        b.pic = o.optString("pic");
        b.cpic = o.optString("cpic");
        b.starPic = o.optString("starpic");
        b.sourceType = SourceType.parse(o.optString("restype"));
        b.url = o.optString("url");
        b.type = o.optInt("type");
        b.parentId = o.optInt("pid");
        b.desc = o.optString("desc");
        b.playCount = o.optInt("playcnt");
        b.duration = o.optInt("duration");
        b.fileSize = o.optInt("filesize");
        b.version = o.optInt("ver");
        // Any nonzero "isnew" counts as new: 1 or 2 both give true.
        b.isNew = o.optInt("isnew") != 0;
        return b;
    }

    @Override
    public JSONObject toJson(CommonBean b) {
        JSONObject o = new JSONObject();
        try {
            // Android's org.json drops a key whose value is null, so null strings are left out
            // rather than written as null; isNew goes back as 1 or 0 to match parse.
            o.put("id", b.id).put("name", b.name).put("pic", b.pic).put("cpic", b.cpic)
                    .put("starpic", b.starPic).put("restype", b.sourceType.getCode()).put("url", b.url)
                    .put("type", b.type).put("pid", b.parentId).put("desc", b.desc)
                    .put("playcnt", b.playCount).put("duration", b.duration)
                    .put("filesize", b.fileSize).put("ver", b.version).put("isnew", b.isNew ? 1 : 0);
        } catch (JSONException ignored) {
        }
        return o;
    }
}
