/*
 * Holds a queue of ad items for one placement and hands them to an AdItemListener one at a time.
 * It asks a subclass's requestAds for more ads when the queue runs low. start2 sets the listener,
 * dispatches one item and may start a request. The subclass then calls addLoadedItems or
 * notifyError; the success path runs loadCallback, which dispatches any deferred item and, in loop
 * mode, keeps requesting. pollNextItem either removes each item it returns or, when isLoopEnabled
 * is true, keeps it and advances cursor.
 */
package com.melnodex.duoduocartoon.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.AdItemListener;
import com.melnodex.duoduocartoon.ad.item.GdtExpressAdItem;
import com.melnodex.video.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.common.core.callback.AdCallback2;
import lib.common.core.text.StringUtils;

public abstract class AdLoader {
    private List<AdItem> items = new ArrayList<>();
    private AdItemListener listener;
    private boolean allowAppAds = true;
    /**
     * Counts the follow-up requests loadCallback has made since start2 reset it to 0.
     */
    private int retryCount = 0;
    /**
     * Set when start2 had nothing to dispatch; the next successful load dispatches an item and
     * clears this only if one was found.
     */
    private boolean needRefill = false;

    /**
     * Keeps only the given items that are not expired; null input leaves the list empty.
     */
    public AdLoader(List<AdItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            //过滤掉过期的AdItem
            for (AdItem ad : items) {
                if (!ad.isExpired()) {
                    this.items.add(ad);
                }
            }
        }
    }

    private AdCallback2 loadCallback = new AdCallback2() {
        @Override
        public void success() {
            if (needRefill) {
                needRefill = !dispatchNextItem();
            }
            // Loop mode refills up to getMaxCount. Example: start2 resets retryCount to 0, and
            // each success that leaves the list short raises it and requests again, so at most
            // seven requests run per start2.
            if (isLoopEnabled() && items.size() < getMaxCount() && retryCount < 6 && NetworkUtils.isNetworkAvailable()) {
                retryCount++;
                requestAds(loadCallback);
            }
        }

        // A failed request neither retries nor clears needRefill.
        @Override
        public void fail(int errCode) {

        }
    };

    /**
     * 是否有效的Ad，一般没有图片就是无效的，过滤掉；不允许应用类广告时也过滤掉
     */
    protected boolean isValidItem(AdItem item) {
        // Express items carry empty image URLs, so they are accepted before the URL check.
        if (item instanceof GdtExpressAdItem) {
            return true;
        }
        if (StringUtils.isEmpty(item.getImageUrl2()) && StringUtils.isEmpty(item.getIconUrl2())) {
            return false;
        }
        return !(!allowAppAds && item.isAppAd());
    }

    protected List<AdItem> getItems() {
        return items;
    }

    protected String getImageUrl(AdItem item) {
        return item.getImageUrl2();
    }

    /**
     * Returns the next usable item, or null when none remain, and discards invalid items on the
     * way. Example: with [expired A, B, C] and cursor 0, A is removed, B is returned and C is
     * preloaded. Without loop mode B is removed too; in loop mode cursor becomes 1, so C comes
     * next.
     */
    private AdItem pollNextItem() {
        if (items == null) {
            items = new ArrayList<>();
            return null;
        }
        // This offset never changes, so each pass reads the item at this.cursor, wrapped by the
        // modulo after removals shrink the list.
        int cursor = 0;
        while (items.size() > 0) {
            int pos = (this.cursor + cursor) % (items.size());
            AdItem item = items.get(pos);
            if (item == null || item.isExpired() || !isValidItem(item)) {
                items.remove(pos);
                // Removing below cursor shifts later items left, so cursor steps back to keep
                // pointing at the same item.
                if (pos < this.cursor) {
                    this.cursor--;
                }
                continue;
            }

            // The last item in the list triggers no preload.
            if (pos + 1 < items.size()) {
                preloadImage(items.get(pos + 1));//提前加载下一张图片
            }
            if (isLoopEnabled()) {
                this.cursor = (items.size() == 0) ? 0 : (this.cursor + 1) % items.size();
            } else {
                items.remove(pos);
            }
            return item;
        }
        return null;
    }

    /**
     * Returns true when an item was taken, even with no listener set; without loop mode that item
     * is still removed.
     */
    private boolean dispatchNextItem() {
        AdItem item = pollNextItem();
        if (item != null) {
            if (listener != null) {
                listener.onItemSelected(item);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops expired items and moves cursor back the same way pollNextItem does; isValidItem is not
     * rechecked here.
     */
    private void removeExpired() {
        int i = 0;
        AdItem item;
        while (i < items.size()) {
            item = items.get(i);
            if (item == null || item.isExpired()) {
                items.remove(i);//移除过期的广告
                Logger.d("AdDebug", "广告过期::" + item.getTitle2());
                if (i < cursor) {
                    cursor--;
                }
            } else {
                i++;
            }
        }
    }

    /**
     * Dispatch runs before removeExpired, so pollNextItem itself must skip expired items.
     */
    public void start2(AdItemListener listener) {
        this.listener = listener;
        needRefill = !dispatchNextItem();
        removeExpired();
        //轮播且数量不足、缓存条数不足或没有可展示的广告时，重新请求广告
        if (isLoopEnabled() && items.size() < getMaxCount() || items.size() < 2 || needRefill) {
            // && binds before ||, so a request starts when loop mode is short of getMaxCount, when
            // fewer than 2 items remain, or when nothing was dispatched. Example: without loop
            // mode, 3 cached items leave 2 after dispatch, so no request starts.
            retryCount = 0;
            requestAds(loadCallback);
        }
    }

    abstract void requestAds(AdCallback2 callback);

    /**
     * Reports a failure to both the request callback and the listener.
     */
    protected void notifyError(AdCallback2 callback, int errCode) {
        if (callback != null) {
            callback.fail(errCode);
        }
        if (listener != null) {
            listener.onLoadFailed(errCode);
        }
    }

    /**
     * Appends only items that pass isValidItem, and reports success even if every item was
     * filtered out. Null or empty input instead reports -4321 to the listener and the callback.
     */
    protected void addLoadedItems(List<AdItem> items, AdCallback2 callback) {
        if (items != null && items.size() > 0) {
            for (AdItem ad : items) {
                if (isValidItem(ad)) {
                    this.items.add(ad);
                }
            }
            if (callback != null) {
                callback.success();
            }
        } else {
            if (listener != null) {
                listener.onLoadFailed(-4321);
            }
            if (callback != null) {
                callback.fail(-4321);
            }
        }
    }
    /**
     * Only detaches the listener; pending requests still add items to the queue.
     */
    public void release() {
        this.listener = null;
    }

    /**
     * Position of the next item pollNextItem reads in loop mode, always taken modulo items.size().
     */
    private int cursor = 0;

    /**
     * 轮询的广告数量
     */
    protected int getMaxCount () {
        // With this 0 and isLoopEnabled false by default, no loop refill runs and each item is
        // removed once dispatched.
        return 0;
    };

    /**
     * 是否轮询广告
     */
    protected boolean isLoopEnabled () {
        return false;
    };

    /**
     * Starts the image load on a new thread and ignores every listener callback; a null item or an
     * empty URL does nothing.
     */
    private void preloadImage(AdItem item) {
        if (item == null) {
            return;
        }
        String url = getImageUrl(item);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoaderHelper.loadImage2(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }).start();
    }
}
