/*
 * Converts a play queue to and from JSON through the single enum instance Ins. The queue's items
 * are handled by JsonListParser and CommonBeanParser, and the optional parent and the has-more
 * flag are handled here.
 */
package com.melnodex.video.data.parser;

import lib.common.util.data.JsonUtils;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlayQueue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements JsonMapper<PlayQueue> {
    Ins;

    @Override
    public PlayQueue parse(JSONObject joData) throws JSONException {
        // "list" is required, and input without it yields null rather than an empty queue.
        if(joData == null || !joData.has("list")) {
            return null;
        }
        JSONObject joParent = JsonUtils.optJSONObject(joData, "parent");

        CommonBean parent = joParent == null ? null : CommonBeanParser.getInstance().parse(joParent);
        List<CommonBean> beanList = new JsonListParser<CommonBean>().parse(joData, "list", CommonBeanParser.getInstance(), null, null);

        // If "hasMore" is absent, the flag defaults to true, so the queue still looks as if it can
        // load more.
        boolean hasMore = JsonUtils.optBoolean(joData, "hasMore", true);
        // The queue is built with 0 as its third argument, and the has-more flag is set after
        // construction.
        PlayQueue mCurPlaylist = new PlayQueue(parent, beanList, 0);
        mCurPlaylist.setHasMore(hasMore);
        return mCurPlaylist;
    }

    @Override
    public JSONObject toJson(PlayQueue list) {
        if(list == null) {
            return null;
        }
        JSONObject retValue = new JsonListParser<CommonBean>().toJson(list, CommonBeanParser.getInstance());
        // A JSONException here is swallowed, so the caller may get the list JSON without "parent"
        // or "hasMore".
        try {
            if (list.current != null) {
                JSONObject joParent = CommonBeanParser.getInstance().toJson(list.current);
                retValue.put("parent", joParent);
            }
            retValue.put("hasMore", list.HasMore());
        } catch (JSONException e) {
        }
        return retValue;
    }

}
