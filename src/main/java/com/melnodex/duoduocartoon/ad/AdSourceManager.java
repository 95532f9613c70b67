/*
 * Chooses among several native ad sources for one set of placement configs and hands one ad at a
 * time to a listener. The constructor turns each PosIdBean into an AdSlot2 wrapping a Baidu,
 * Toutiao or GDT loader. The priority-1 slot becomes the fallback, and the rest are keyed by
 * posId. loadAds serves a cached ready ad first; otherwise it starts every available slot of the
 * highest priority. onSlotResult then shows the first success or, once every candidate has failed,
 * falls back to the primary slot. Slot states, the ready and fallback queues and the candidate
 * list are fields shared across calls, and the Handler clears a slot's fail count after its reset
 * delay.
 */
package com.melnodex.duoduocartoon.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.AdItemListener;
import com.melnodex.duoduocartoon.ad.item.GdtAdItem;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.data.AdSrcType;
import com.melnodex.video.util.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;

public class AdSourceManager {
    public static final String TAG = AdSourceManager.class.getSimpleName();

    private AdItemListener listener;

    private List<AdItem> readyAds;
    private List<AdItem> fallbackAds;

    private List<AdSlot2> candidates;
    private HashMap<String, AdSlot2> sourcesByPosId;

    private AdSlot2 primarySlot;

    /**
     * Managers are cached for the life of the process under a key built from the posIds in order.
     * The same bean list returns the same manager, and an Activity passed on later calls is not
     * used.
     */
    private static HashMap<String, AdSourceManager> instances = new HashMap<>();

    public static AdSourceManager getInstance(Activity activity, List<PosIdBean> beans) {
        String key = buildKey(beans);
        if (instances.get(key) == null) {
            AdSourceManager inst = new AdSourceManager(activity, beans);
            instances.put(key, inst);
        }
        return instances.get(key);
    }

    /**
     * Concatenates posIds with no separator, so beans with posIds "a" and "b" give the key "ab".
     */
    private static String buildKey(List<PosIdBean> beans) {
        StringBuilder key = new StringBuilder();
        for (PosIdBean b : beans) {
            key.append(b.getPosid());
        }
        return key.toString();
    }

    /**
     * Progress of a slot within one loadAds round: LOAD while requesting, SUCC when an ad arrived,
     * SHOW once that slot's success triggered a dispatch, and FAIL on error. The numeric code is
     * not read in this class.
     */
    enum LoadState {
        LOAD(0),
        SUCC(1),
        SHOW(2),
        FAIL(-1);

        int code;

        LoadState(int code) {
            this.code = code;
        }
    };

    /**
     * Runtime record for one placement. It holds the config that bind copies from the PosIdBean,
     * the mutable fail and retry counters, and the LoadState of the current round.
     */
    public class AdSlot2 {
        int priority;
        int failCount;

        /**
         * These defaults hold only until bind overwrites them. failResetMinutes stays
         * Integer.MAX_VALUE when the bean's failreset is not positive.
         */
        int failLimit = 5;
        int failResetMinutes = Integer.MAX_VALUE;

        AdSrcType srcType;
        String posId;
        LoadState state;
        com.melnodex.duoduocartoon.ad.AdLoader source;

        /**
         * retryCount counts scheduled fail-count resets and is capped by maxRetry. It is also
         * stamped on each ad as its price for statistics.
         */
        int retryCount = 0;
        int maxRetry = 3;

        public AdSlot2(com.melnodex.duoduocartoon.ad.AdLoader loader) {
            source = loader;

        }

        public void addRetry() {
            retryCount++;
        }

        /**
         * A priority-1 slot is never excluded. Any other slot drops out of selection once
         * failCount reaches failLimit: with failLimit 3, the third failure excludes it until the
         * Handler resets failCount.
         */
        public boolean isAvailable() {
            return priority == 1 ? true : (failCount < failLimit);
        }

        public String getPosId() {
            return posId;
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Must run before the slot is used, because it sets the priority the constructor checks to
         * decide whether this slot is the fallback.
         */
        public void bind(PosIdBean bean) {
            failLimit = bean.getFail();
            posId = bean.getPosid();
            srcType = bean.getSrcType();
            if (bean.getFailreset() > 0) {
                failResetMinutes = bean.getFailreset();
            }
            maxRetry = bean.getMaxRetry();
            priority = bean.getPriority();
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }
    }

    /**
     * Runs on the looper of the thread that creates the manager. Each message carries a posId and
     * clears that slot's failCount, which makes the slot selectable again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            AdSlot2 slot = sourcesByPosId.get(obj);
            if (slot != null) {
                slot.failCount = 0;
            }
        }
    };

    /**
     * Only BAIDU, TOUTIAO and GDT source types yield a slot; any other type is skipped. Baidu and
     * GDT loaders come from their own per-placement caches, so managers that share a placement
     * share its loader.
     */
    public AdSourceManager(Activity activity, List<PosIdBean> beans) {
        sourcesByPosId = new HashMap<>();
        readyAds = new ArrayList<>();
        fallbackAds = new ArrayList<>();
        candidates = new ArrayList<>();

        for (int i = 0; i < beans.size(); ++i) {
            PosIdBean bean = beans.get(i);
            AdSlot2 slot = null;
            switch (bean.getSrcType()) {
                case BAIDU:
                    slot = new AdSlot2(com.melnodex.duoduocartoon.ad.BaiduFeedLoader.getOrCreate(bean.getAppid(), bean.getPosid()));
                    break;
                case TOUTIAO: {
                    slot = new AdSlot2(TtAdLoader.getInstance(activity, bean.getAppid(), bean.getPosid()));
                    break;
                }
                case GDT: {
                    slot = new AdSlot2(GdtUnifiedLoader.getOrCreate(activity, bean.getAppid(), bean.getPosid()));
                    break;
                }
            }
            if (slot != null) {
                slot.bind(bean);
                // With several priority-1 beans the last one becomes primarySlot. Priority 1 never
                // enters sourcesByPosId, so it is never a candidate, and a duplicate posId
                // replaces the earlier slot in the map.
                if (slot.priority == 1) {
                    primarySlot = slot;
                } else {
                    sourcesByPosId.put(bean.getPosid(), slot);
                }
            }
        }
    }

    /**
     * Reports the oldest cached fallback ad as shown, hands it to the listener and removes it. If
     * none is cached, it calls onLoadFailed(0) instead.
     */
    private void dispatchFallback() {
        if (listener == null) {
            return;
        }
        if (CollectionUtils.isEmpty(fallbackAds)) {
            listener.onLoadFailed(0);
        } else {
            reportShown(fallbackAds.get(0));
            listener.onItemSelected(fallbackAds.get(0));
            fallbackAds.remove(0);
        }
    }

    /**
     * Follows the same contract for readyAds. The ad handed out is the oldest in the queue, which
     * is not necessarily the one from the slot whose success triggered the call.
     */
    private void dispatchReady() {
        if (listener == null) {
            return;
        }
        if (CollectionUtils.isEmpty(readyAds)) {
            listener.onLoadFailed(0);
        } else {
            reportShown(readyAds.get(0));
            listener.onItemSelected(readyAds.get(0));
            readyAds.remove(0);
        }
    }

    /**
     * Keeps only the available slots that share the highest priority number. price starts at -1, a
     * higher priority clears the list, and a tie is appended. For available priorities 3, 3 and 2,
     * the result is the two priority-3 slots. The returned list is the candidates field itself,
     * which onSlotResult later inspects.
     */
    private List<AdSlot2> selectTopSlots() {
        candidates.clear();

        int price = -1;

        for (AdSlot2 slot : sourcesByPosId.values()) {
            if (slot.isAvailable()) {
                if (price < slot.priority) {
                    candidates.clear();
                    candidates.add(slot);

                    price = slot.priority;
                } else if (price == slot.priority) {
                    candidates.add(slot);
                }
            }
        }

        // Every candidate is marked LOAD before any request starts, so onSlotResult does not fall
        // back while siblings are still pending.
        for (AdSlot2 slot : candidates) {
            slot.state = LoadState.LOAD;
        }

        return candidates;
    }

    /**
     * Serves a cached fallback ad if one exists. Otherwise it requests one from the primary slot
     * and dispatches when that loader answers, either with the ad or with onLoadFailed(0).
     */
    private void loadFallback() {
        if (!CollectionUtils.isEmpty(fallbackAds)) {
            dispatchFallback();
            return;
        }

        final AdSlot2 slot = primarySlot;

        if (slot == null) {
            //如果备选项也是null，什么都不做
            return;
        }

        slot.source.start2(new AdItemListener() {
            @Override
            public void onItemSelected(AdItem ad) {
                ad.setPosId(slot.posId);
                // The fallback ad's price is the primary slot's retryCount, which this class
                // raises only for priorities above 1.
                ad.setPrice(slot.retryCount);
                ad.setPriority(slot.priority);

                fallbackAds.add(ad);

                slot.state = LoadState.SUCC;

                dispatchFallback();
            }

            @Override
            public void onLoadFailed(int errorCode) {
                slot.state = LoadState.FAIL;

                dispatchFallback();
            }
        });
    }

    /**
     * Decides what to do after each candidate result. With candidates A and B: if A succeeds
     * first, it becomes SHOW and an ad is dispatched, and B's later success only adds to readyAds
     * for the next loadAds. If A fails while B is still LOAD, nothing happens; once B also fails,
     * the fallback is loaded.
     */
    private void onSlotResult(AdSlot2 slot) {
        if (CollectionUtils.isEmpty(candidates)) {
            //如果没有已选中的广告源，什么都不做
            return;
        }

        //如果已有高优先级广告展示，什么都不做
        for (AdSlot2 slot2 : candidates) {
            if (slot2.state == LoadState.SHOW) {
                return;
            }
        }

        //有高优先级广告展示成功的，则显示出来
        if (slot.state == LoadState.SUCC) {
            slot.state = LoadState.SHOW;
            dispatchReady();
            return;
        }

        //如果有高优先级广告在载入，什么都不做
        for (AdSlot2 slot2 : candidates) {
            if (slot2.state == LoadState.LOAD) {
                return;
            }
        }

        loadFallback();
    }

    /**
     * Only GDT unified items with a non-empty eCPM level are reported, under native_gdt_ecpm.
     */
    private void reportEcpm(AdItem item) {
        if (!(item instanceof GdtAdItem)) {
            return;
        }
        GdtAdItem gi = (GdtAdItem) item;
        String ecpmLevel = gi.getGdtAd().getECPMLevel();
        if (TextUtils.isEmpty(ecpmLevel)) {
            return;
        }
        StatisticsHelper.reportEcpm("native_gdt_ecpm",
                item.getPosId(), ecpmLevel);
    }

    /**
     * Every shown ad logs its source plus posId. Ads with priority above 0 also count a success,
     * send the retry count as "from_<price>" keyed by source plus posId, and may report eCPM.
     */
    private void reportShown(AdItem item) {
        Logger.log("AD_DEMO", "展示的广告类型是:" + item.getSource());
        StatisticsHelper.reportEventSafe("native_ext_type", item.getSource()
                + item.getPosId());
        if (item.getPriority() > 0) {
            StatisticsHelper.reportNativeExtSuccess();
            Map<String, String> map = new HashMap<String, String>();
            String type = item.getSource() + item.getPosId();
            map.put(type, "from_" + item.getPrice());
            Logger.log("AD_DEMO", "展示的广告（友盟统计）：type: " + type +
                    " retryTime: " + item.getPrice());
            MobclickAgent.onEvent(MyApplication.AppContext, "native_ext_retry", map);

            reportEcpm(item);
        }
    }

    /**
     * Replaces the listener, so any result still arriving from an earlier round goes to the newest
     * listener. A cached ready ad is served at once without loading; otherwise each top candidate
     * is started.
     */
    public void loadAds(AdItemListener l) {
        listener = l;

        if (!CollectionUtils.isEmpty(readyAds)) {
            dispatchReady();
            return;
        }

        List<AdSlot2> slots = selectTopSlots();

        if (CollectionUtils.isEmpty(slots)) {
            //如果没有已选中的广告源，则加载备选
            loadFallback();
            return;
        }

        for (int i = 0; i < slots.size(); ++i) {
            final AdSlot2 slot = slots.get(i);
            slot.source.start2(new AdItemListener() {
                @Override
                public void onItemSelected(AdItem ad) {
                    ad.setPosId(slot.posId);
                    ad.setPrice(slot.retryCount);
                    ad.setPriority(slot.priority);

                    readyAds.add(ad);

                    slot.state = LoadState.SUCC;

                    onSlotResult(slot);
                }

                @Override
                public void onLoadFailed(int errorCode) {
                    // failCount grows on every failure. A reset is scheduled only for priorities
                    // above 1, once the limit is reached and while retryCount is below maxRetry.
                    // Example with failLimit 2, failreset 10 and maxRetry 3: the second failure
                    // excludes the slot and schedules a reset in 600000 ms. After three resets,
                    // none are scheduled, and the slot stays excluded the next time it reaches the
                    // limit.
                    slot.failCount++;

                    if (slot.priority > 1) {
                        if (slot.failCount >= slot.failLimit) {
                            //广告加载失败统计
                            if (slot.getRetryCount() < slot.maxRetry) {
                                StatisticsHelper.reportEventSafe("native_ext_fail", slot.srcType + "_" + slot.posId);
                                Message msg = handler.obtainMessage();
                                msg.obj = slot.posId;
                                // With the default failResetMinutes of Integer.MAX_VALUE, the
                                // delay is about 1.3e14 ms, so the reset does not arrive in
                                // practice.
                                handler.sendMessageDelayed(msg, slot.failResetMinutes * 60L * 1000);
                                slot.addRetry();
                            }
                        }
                    }

                    // FAIL is set after the counters so that onSlotResult sees this slot as
                    // finished and can fall back once no candidate is LOAD.
                    slot.state = LoadState.FAIL;
                    onSlotResult(slot);
                }
            });
        }
    }

    /**
     * Clears the listener so that late loader results dispatch nothing, then releases the loader
     * of each keyed slot. The primary slot is not in sourcesByPosId, and the manager itself stays
     * in the static instances cache.
     */
    public void release() {
        listener = null;

        if (sourcesByPosId == null || sourcesByPosId.isEmpty()) {
            return;
        }

        for (AdSlot2 slot : sourcesByPosId.values()) {
            if (slot.source == null) {
                continue;
            }
            slot.source.release();
        }
    }
}
