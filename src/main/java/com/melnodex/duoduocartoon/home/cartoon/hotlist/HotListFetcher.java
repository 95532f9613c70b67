/*
 * Fetches one page of the hot list over HTTP and appends parsed items to the caller's PagedItems,
 * mixing in recommended items. Page 0 also sends recent-history ids and reads the recommendation
 * policy and queue. Later pages keep interleaving that queue at policy slots. The fields live as
 * long as the instance, so ids added on earlier pages are skipped.
 */
package com.melnodex.duoduocartoon.home.cartoon.hotlist;

import com.melnodex.duoduocartoon.adconfig.CartoonItem;
import com.melnodex.duoduocartoon.adconfig.ExpandableItem;
import com.melnodex.duoduocartoon.adconfig.PagedItems;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.duoduocartoon.store.RecentListManager;
import com.melnodex.video.DuoVideoLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import base.core.common.prefs.SpHelper;
import lib.common.core.text.StringUtils;

public class HotListFetcher implements HotListSource {

    /**
     * Recommendation policy from page 0: items before the first batch, hot items between batches,
     * and items per batch; all stay 0 without a policy.
     */
    private int recStart = 0;
    private int recInterval = 0;
    private int recSize = 0;
    /**
     * Queue of recommended items, consumed from the front as batches are placed.
     */
    private List<ExpandableItem> recItems = new ArrayList<>();
    /**
     * Batches placed so far; each one moves the next insertion slot.
     */
    private int insertCount = 0;
    /**
     * Ids already added to any page, used to drop duplicates across pages and between the two
     * sources.
     */
    private Set<Integer> shownIds = new HashSet<>();

    HotListFetcher(){
    }

    @Override
    public boolean load(PagedItems page){
        Map<String, String> params = new HashMap<>();
        params.put("act", "gethotlist");
        params.put("pg", page.pageIndex + "");
        params.put("ps", "30");
        params.put("platform", "ar");

        if (page.pageIndex == 0) {
            String idStr = RecentListManager.getInstance().buildIdList();
            if (!StringUtils.isEmpty(idStr)) {
                if (idStr.endsWith(",")) {
                    idStr = idStr.substring(0, idStr.length() - 1);
                }
                params.put("id", idStr);
            }
        }

        try {
            String result = new DefaultRequestFactory().newGetRequest()
                    .setUrl(ApiConstants.BASE_URL)
                    .setParams(params)
                    .executeForString();
            if(result == null){
                return false;
            }

            JSONObject jsonObject = new JSONObject(result);

            // Recommendations are on unless an isQQ build has key_personal_rec set to false.
            boolean isPersonalRec = true;
            if (DuoVideoLib.isQQ()) {
                isPersonalRec = SpHelper.getBoolean("key_personal_rec", true);
            }
            if (page.pageIndex == 0 && isPersonalRec) {
                JSONObject jRecPolicy = jsonObject.optJSONObject("rec_policy");
                if (jRecPolicy != null) {
                    recStart = jRecPolicy.optInt("start");
                    recInterval = jRecPolicy.optInt("interval");
                    // Unlike start and interval, size is required once rec_policy exists; if it is
                    // missing, getInt throws and load returns false.
                    recSize = jRecPolicy.getInt("size");
                }

                JSONArray jRecArray = jsonObject.optJSONArray("rec");
                if (jRecArray != null) {
                    for (int i = 0; i < jRecArray.length(); ++i) {
                        JSONObject jItem = jRecArray.getJSONObject(i);
                        if (jItem != null) {
                            CartoonItem commonBean = new ExpandableItem();
                            commonBean.id = jItem.optInt("id");
                            commonBean.itemType = jItem.optInt("w");
                            commonBean.height = jItem.optInt("h");
                            commonBean.name = jItem.optString("name");
                            commonBean.cover = jItem.optString("pic");
                            commonBean.url = jItem.optString("cpic");
                            commonBean.type = jItem.optString("restype");
                            commonBean.brief = jItem.optString("brief");

                            recItems.add((ExpandableItem) commonBean);
                        }
                    }
                }
            }

            page.pageCount = jsonObject.getInt("more");
            // The server's current page plus one is stored, so after the first page pageIndex is
            // 1; the expanded check below relies on this.
            page.pageIndex = jsonObject.getInt("curpage") + 1;

            JSONArray jArray = jsonObject.optJSONArray("list");
            // If list is absent, jArray is null, the call throws and load returns false.
            for (int i = 0; i < jArray.length(); ++i) {
                // Recommended items go in at the slots given by rec_policy (start, interval, size)
                if (page.items.size() == recStart + recInterval * insertCount + insertCount * recSize) {
                    int n = recSize;
                    // Already shown recommendations are discarded without counting toward the
                    // batch, and the loop ends when the queue empties, so a batch can come up
                    // short.
                    while (n > 0 && recItems.size() > 0) {
                        if (!shownIds.contains(recItems.get(0).id)) {
                            page.items.add(recItems.get(0));
                            recItems.get(0).checked = true;
                            shownIds.add(recItems.get(0).id);
                            --n;
                        }

                        recItems.remove(0);
                    }

                    ++insertCount;
                }

                JSONObject jItem = jArray.getJSONObject(i);
                if (jItem != null) {
                    ExpandableItem commonBean = new ExpandableItem();
                    commonBean.id = jItem.optInt("id");
                    commonBean.itemType = jItem.optInt("w");
                    commonBean.height = jItem.optInt("h");
                    commonBean.name = jItem.optString("name");
                    commonBean.cover = jItem.optString("pic");
                    commonBean.url = jItem.optString("cpic");
                    commonBean.type = jItem.optString("restype");
                    commonBean.brief = jItem.optString("brief");
                    // Only the first hot item of the first page starts expanded.
                    commonBean.setExpanded((page.pageIndex == 1) && i == 0);

                    // A duplicate id is dropped, including one already placed as a recommendation.
                    if (!shownIds.contains(commonBean.id)) {
                        shownIds.add(commonBean.id);
                        page.items.add(commonBean);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
