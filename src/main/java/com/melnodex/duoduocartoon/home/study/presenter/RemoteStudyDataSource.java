/*
 * Fetches recommendation and game lists with GET requests to ApiConstants.BASE_URL and appends the
 * parsed CommonBean records to the caller's DuoList. Each method builds a query map, reads the
 * response as a string, parses it into a JSONObject, and maps each array element with an anonymous
 * JsonMapper whose toJson returns null. Both methods return true once a non-null response has been
 * parsed. They return false on a null response or on any exception, which is caught and printed.
 */
package com.melnodex.duoduocartoon.home.study.presenter;

import android.os.Build;

import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.parser.JsonListParser;
import com.melnodex.video.data.parser.JsonMapper;

import lib.common.core.text.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteStudyDataSource implements StudyDataSource {
    /**
     * Adds the entries of the response's list array to data and leaves the paging fields of data
     * unchanged.
     */
    @Override
    public boolean loadRecommend(DuoList<CommonBean> data, List<String> installApps) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", "recapp");
        params.put("platform", "ar");
        try {
            String result = new DefaultRequestFactory()
                    .newGetRequest()
                    .setUrl(ApiConstants.BASE_URL)
                    .setParams(params)
                    .executeForString();
            if (result != null) {
                JSONObject rootObject = new JSONObject(result);
                data.addAll(new JsonListParser<CommonBean>().parse(rootObject, "list", new JsonMapper<CommonBean>() {
                    @Override
                    public CommonBean parse(JSONObject jsonObject) throws JSONException {
                        // Recommendation beans read des, pkg, name and pic, and use fixed values:
                        // isNew false, isGame true and version 5.
                        CommonBean bean = new CommonBean();
                        bean.id = jsonObject.optInt("id");
                        bean.desc = jsonObject.optString("des", "");
                        bean.packageName = jsonObject.optString("pkg", "");
                        bean.name = jsonObject.optString("name", "");
                        bean.pic = jsonObject.optString("pic", "");
                        bean.isNew = false;
                        bean.isGame = true;
                        bean.version = 5;
                        // installed is true only when the package name is non-empty and appears in
                        // a non-empty installApps. For example, pkg a.b with installApps [a.b]
                        // gives true, while a null installApps gives false.
                        if (StringUtils.isEmpty(bean.packageName) == false &&
                                installApps != null && installApps.size() > 0) {
                            bean.installed = installApps.contains(bean.packageName);
                        } else {
                            bean.installed = false;
                        }
                        return bean;
                    }

                    @Override
                    public JSONObject toJson(CommonBean commonBean) {
                        return null;
                    }
                }, null, null));
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests page data.getCurPage() with 30 entries per page. When the current page is 0, the
     * response's nav array is also parsed, and its beans are added to data before the list beans.
     */
    @Override
    public boolean loadGame(DuoList<CommonBean> data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", "getgame");
        params.put("ps", "30");
        params.put("pg", data.getCurPage() + "");
        params.put("platform", "ar");
        params.put("interver", "12");
        try {
            String result = new DefaultRequestFactory()
                    .newGetRequest()
                    .setUrl(ApiConstants.BASE_URL)
                    .setParams(params)
                    .executeForString();
            if (result != null) {
                JSONObject rootObject = new JSONObject(result);
                boolean haveNav = (data.getCurPage() == 0);
                if (haveNav) {
                    List<CommonBean> nav = new JsonListParser<CommonBean>().parse(rootObject, "nav", new JsonMapper<CommonBean>() {
                        @Override
                        public CommonBean parse(JSONObject jsonObject) throws JSONException {
                            CommonBean bean = new CommonBean();
                            bean.id = jsonObject.optInt("id");
                            bean.desc = jsonObject.optString("desc", "");
                            bean.name = jsonObject.optString("name", "");
                            bean.pic = jsonObject.optString("pic", "");
                            bean.playCount = jsonObject.optInt("playcnt");
                            // method is stored as bean.type, and isend becomes a boolean where any
                            // non-zero value means true.
                            bean.type = jsonObject.optInt("method");
                            bean.isEnd = jsonObject.optInt("isend") != 0;
                            bean.tracks = jsonObject.optInt("tracks");
                            return bean;
                        }

                        @Override
                        public JSONObject toJson(CommonBean commonBean) {
                            return null;
                        }
                    }, null, null);
                    if (nav != null && nav.size() != 0) {
                        data.addAll(nav);
                    }
                }
                List<CommonBean> beans = new JsonListParser<CommonBean>().parse(rootObject, "list", new JsonMapper<CommonBean>() {
                    @Override
                    public CommonBean parse(JSONObject jsonObject) throws JSONException {
                        CommonBean bean = new CommonBean();
                        bean.id = jsonObject.optInt("id");
                        bean.desc = jsonObject.optString("desc", "");
                        bean.name = jsonObject.optString("name", "");
                        bean.pic = jsonObject.optString("pic", "");
                        bean.playCount = jsonObject.optInt("playcnt");
                        // album becomes parentName, ver becomes version, and gtype becomes the
                        // gameType that the filter below checks.
                        bean.parentName = jsonObject.optString("album", "");
                        bean.version = jsonObject.optInt("ver");
                        bean.setUrl(jsonObject.optString("url"));
                        bean.isNew = jsonObject.optInt("isnew") != 0;
                        bean.gameType = jsonObject.optInt("gtype");
                        bean.isGame = true;
                        bean.installed = false;
                        return bean;
                    }

                    @Override
                    public JSONObject toJson(CommonBean commonBean) {
                        return null;
                    }
                }, null, null);
                // more equal to 1 means another page exists. The next page number is the server's
                // curpage plus one, so curpage 0 makes the next call send pg=1.
                data.setHasMore(rootObject.optInt("more") == 1);
                data.setCurPage(rootObject.optInt("curpage") + 1);
                if (beans != null) {
                    // On API level 21 and below, games with gtype 1 are dropped before adding. The
                    // i-- re-checks the index that the next bean shifts into after each remove.
                    if (Build.VERSION.SDK_INT <= 21) {
                        //5.0及以下的系统，不显示gtype为1的游戏
                        for (int i = 0; i < beans.size(); i++) {
                            if (beans.get(i).gameType == 1) {
                                beans.remove(i);
                                i--;
                            }
                        }
                    }
                    data.addAll(beans);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a null response or a caught exception.
        return false;
    }

}
