package com.melnodex.video.data.parser;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.data.CurPlaylist;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements JsonParser<CurPlaylist> {
    Ins;

    @Override
    public CurPlaylist parse(JSONObject joData) throws JSONException {
        // Without a "list" key the payload is not a playlist, and null is returned.
        if(joData == null || !joData.has("list")) {
            return null;
        }
        JSONObject joParent = JsonUtils.getJsonObject(joData, "parent");

        CommonBean parent = BeanJsonCodec.instance().fromJson(joParent);
        List<CommonBean> beanList = JsonListCodec.fromJson(joData, "list", BeanJsonCodec.instance());

        // A missing hasMore defaults to true, so further pages are assumed.
        boolean hasMore = JsonUtils.getBoolean(joData, "hasMore", true);
        CurPlaylist mCurPlaylist = new CurPlaylist(parent, beanList, 0);
        mCurPlaylist.setHasMore(hasMore);
        return mCurPlaylist;
    }

    @Override
    public JSONObject serialize(CurPlaylist list) {
        if(list == null) {
            return null;
        }
        // The list codec writes the items. Parent and hasMore are added on top, and parent only
        // when it is set.
        JSONObject retValue = JsonListCodec.<CommonBean>toJson(list, BeanJsonCodec.instance());
        try {
            if (list.mParentBook != null) {
                JSONObject joParent = BeanJsonCodec.instance().toJson(list.mParentBook);
                retValue.put("parent", joParent);
            }
            retValue.put("hasMore", list.HasMore());
        } catch (JSONException e) {
        }
        return retValue;
    }

}
