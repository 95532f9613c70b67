/*
 * Keeps a remotely configured list of ad entries, each an image URL with a package name, and picks
 * one to show. updateConfig reads the "enable" flag and a "sig" value from an outer config; when
 * enabled it first replays the list cached in preferences, then fetches the full list only if the
 * signatures differ. applyConfig caches the fetched JSON, records its sig and replaces the items,
 * and pickAdItem draws a random entry, preferring apps not installed on the device. All state
 * lives in one shared instance.
 */
package com.melnodex.video.storage;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.utils.AppUtils;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.parser.JsonListParser;
import com.melnodex.video.data.parser.JsonMapper;
import com.melnodex.video.http.HttpResponse;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestParams;
import com.melnodex.video.request.ResponseCallbacks;

import base.core.common.prefs.SpHelper;
import lib.common.util.data.JsonUtils;
import lib.common.core.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

//退出广告列表
public class AdQuitList {
    public class AdItem{
        public String picUrl;
        public String pkgName;
    }

    private static AdQuitList instance = new AdQuitList();
    /**
     * Set only by updateConfig; while false, pickAdItem returns null.
     */
    private boolean adEnabled = false;
    private DuoList<AdItem> adItems = new DuoList<AdItem>();
    private String spKey = "key_sp_quit_ad_list";
    /**
     * Signature of the last applied config; updateConfig compares the remote sig against it to
     * decide whether to fetch.
     */
    private String configSig = "";

    private boolean cacheLoaded = false;
    /**
     * Set before the request and never cleared, so at most one fetch runs for the instance's
     * lifetime, even if that fetch fails.
     */
    private boolean requested = false;
    /**
     * Stores the raw JSON before parsing so loadCachedConfig can replay it; items replace the
     * earlier ones in adItems.
     */
    private void applyConfig(final JSONObject jsonObject){
        if(jsonObject == null){
            return;
        }
        SpHelper.putString(spKey,jsonObject.toString());
        configSig = JsonUtils.optString(jsonObject,"sig","");
        List<AdItem>list = new JsonListParser<AdItem>().parse(jsonObject, "list", new JsonMapper<AdItem>() {
            @Override
            public AdItem parse(JSONObject jsonObject) throws JSONException {
                if(jsonObject == null){
                    return null;
                }
                AdItem item = new AdItem();
                item.picUrl = JsonUtils.optString(jsonObject, "pic", "");
                item.pkgName = JsonUtils.optString(jsonObject, "pkg", "");
                // Entries lacking either the picture or the package map to null.
                if(!StringUtils.isEmpty(item.picUrl) && !StringUtils.isEmpty(item.pkgName)){
                    return item;
                }
                return null;
            }

            @Override
            public JSONObject toJson(AdItem adItem) {
                return null;
            }
        }, null, null);
        adItems.clear();
        adItems.addAll(list);
    }

    private boolean isEnabled(){
        return AppConfig.AD_ENABLE && adEnabled;
    }

    public static AdQuitList getInstance() {
        return instance;
    }

    private void loadCachedConfig(){
        if(cacheLoaded){
            return;
        }
        // Marked before reading, so an unparsable cached string is not retried.
        cacheLoaded = true;
        final String json = SpHelper.getString(spKey);
        if(StringUtils.isEmpty(json)){
            return;
        }
        try {
            applyConfig(new JSONObject(json));
        }catch (Exception e){

        }
    }

    public AdItem pickAdItem(){
        if(!isEnabled()){
            return null;
        }
        List<AdItem>list = adItems;
        if(list!= null && list.size() != 0){
            list = new DuoList<AdItem>();
            for(AdItem item: adItems){
                // Null entries and entries with no package are left out of this filtered list.
                if(item == null || StringUtils.isEmpty(item.pkgName)){
                    continue;
                }
                if(!AppUtils.isAppInstalled(MyApplication.AppContext,item.pkgName)){
                    list.add(item);
                }
            }
            if(list.size() > 0){
                int targetIndex = (int)(Math.random() * list.size());
                return list.get(targetIndex);
            }else{
                // When every listed app is installed, any entry may be picked, e.g. 3 items and
                // Math.random() 0.7 give index 2.
                int targetIndex = (int)(Math.random() * adItems.size());
                return adItems.get(targetIndex);
            }
        }else{
            return null;
        }
    }

    public void updateConfig(final JSONObject jsonObject,boolean reqAd){
        if(jsonObject == null){
            return;
        }
        // A missing or non-1 "enable" turns ads off and stops here, leaving any loaded items in
        // place.
        adEnabled = 1 == JsonUtils.optInt(jsonObject, "enable", 0);
        if (!isEnabled()) {
            return;
        }
        final String remoteSig = JsonUtils.optString(jsonObject,"sig","");
        // The cache is replayed before comparing so configSig reflects the stored list on the
        // first call.
        loadCachedConfig();
        if (remoteSig.equals(configSig)) {
            return;
        }
        if(requested){
            return;
        }
        requested = true;
        RequestParams params = ApiUrls.newQuitAdRequest();
        RequestFactory.newJsonRequest().executeSimple(params, new ResponseCallbacks.SimpleResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject node) {
                applyConfig(node);
            }
        }, new ResponseCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpResponse resp) {
            }
        });
    }
}
