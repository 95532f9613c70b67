/*
 * Performs a blocking GET for one page, so it must run off the main thread, as the presenter
 * arranges. Paging state comes from the response's "more" and "curpage" fields and is written onto
 * the list before the new items are parsed and appended. A null response or any thrown exception
 * makes loadPage return false.
 */
package com.melnodex.duoduocartoon.business.gamelist.presenter;

import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.parser.JsonListParser;
import com.melnodex.video.data.parser.JsonMapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of games and appends it to the caller's DuoList. It also updates that list's
 * hasMore and page.
 */
public class GameListLoader implements GameLoader {
    public GameListLoader() {

    }

    @Override
    public boolean loadPage(DuoList<CommonBean> games, int gameId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("act", "getgame");
        map.put("ps", "30");
        // The page number comes from the list itself, so the first call sends 0 and later calls
        // send what the previous response set.
        map.put("pg", "" + games.getCurPage());
        map.put("platform", "ar");
        map.put("pid", gameId + "");
        map.put("interver", "12");
        try {
            String result = new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL)
                    .setParams(map)
                    .executeForString();
            // With a null response, false is returned before the list's state or contents are
            // touched.
            if (result == null) {
                return false;
            }
            JSONObject jObj = new JSONObject(result);
            // Only a value of exactly 1 keeps paging; a missing "more" field reads as 0 and ends
            // it.
            games.setHasMore(jObj.optInt("more") == 1);
            // The next page is the reported page plus one: "curpage" 2 makes the next request send
            // pg=3, and a missing field gives 1.
            games.setCurPage(jObj.optInt("curpage") + 1);
            JsonListParser<CommonBean> parser = new JsonListParser<>();
            // Each element of "list" becomes a CommonBean, with missing strings read as empty. Any
            // non-zero "isnew" counts as true, and every item is marked as a game.
            DuoList<CommonBean> list = parser.parse(jObj, "list", new JsonMapper<CommonBean>() {
                @Override
                public CommonBean parse(JSONObject o) throws JSONException {
                    CommonBean bean = new CommonBean();
                    bean.id = o.optInt("id");
                    bean.desc = o.optString("des", "");
                    bean.name = o.optString("name", "");
                    bean.pic = o.optString("pic", "");
                    bean.playCount = o.optInt("playcnt");
                    bean.parentName = o.optString("album", "");
                    bean.version = o.optInt("ver");
                    bean.setUrl(o.optString("url"));
                    bean.isNew = o.optInt("isnew") != 0;
                    bean.isGame = true;
                    return bean;
                }

                @Override
                public JSONObject toJson(CommonBean bean) {
                    return null;
                }
            }, null, null);
            // New items are added after the existing rows, which stay in place.
            games.addAll(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
