/*
 * Row model for a download list adapter, built from CommonBean records one at a time or in bulk
 * through fromBeans. getItemType reports one of the three TYPE_ states and defaults to downloaded,
 * so the adapter can pick a layout per row. Static helpers check an id against DownloadCache's
 * shared downloaded and downloading lists to choose a state icon.
 */
package com.melnodex.duoduocartoon.adconfig;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.duoduocartoon.R;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadItem implements MultiItemEntity {
    public static final int TYPE_WAITING = 0;
    public static final int TYPE_DOWNLOADING = 1;
    public static final int TYPE_DOWNLOADED = 2;

    public boolean selected;
    private int itemType = TYPE_DOWNLOADED;//默认显示已下载

    public int id;
    public String name;
    public String cover;
    public int count;
    public int progress;
    /**
     * Default source for items built from id, cover and name, or from progress and type. The
     * CommonBean constructor overwrites it with bean.sourceType.
     */
    public SourceType source = SourceType.Melnodex;
    public int category;
    public int version;
    public String path;

    /**
     * Checks downloaded before downloading, so an id present in both lists gets the finished icon.
     * 0 means no icon.
     */
    public static int getStateIcon(int id) {
        if (isDownloaded(id)) {
            return R.drawable.ic_state_download;
        } else if (isDownloading(id)) {
            return R.drawable.ic_state_downloading;
        }
        return 0;
    }

    /**
     * Scans DownloadCache.downloaded by id on every call. Unlike DownloadCache.isDownloadedById,
     * id 0 matches a stored bean whose id is 0.
     */
    public static boolean isDownloaded(int id) {
        List<CommonBean> downloaded = DownloadCache.getInstance().downloaded;
        if (downloaded != null && downloaded.size() > 0) {
            for (CommonBean item : downloaded) {
                if (item.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDownloading(int id) {
        List<CommonBean> downloading = DownloadCache.getInstance().downloading;
        if (downloading != null && downloading.size() > 0) {
            for (CommonBean item : downloading) {
                if (item.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null or empty input gives an empty list. Otherwise it returns one item per bean, in the same
     * order, each made by the CommonBean constructor.
     */
    public static List<DownloadItem> fromBeans(List<CommonBean> beans) {
        List<DownloadItem> items = new ArrayList<>();
        if (beans == null || beans.size() == 0) {
            return items;
        }
        for (CommonBean bean : beans) {
            DownloadItem item = new DownloadItem(bean);
            items.add(item);
        }
        return items;
    }

    public String getPath() {
        return path;
    }

    public int getVersion() {
        return version;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getProgress() {
        return progress;
    }

    public int getCategory() {
        return category;
    }

    public SourceType getSource() {
        return source;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSource(SourceType source) {
        this.source = source;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * count starts at 1, and itemType stays TYPE_DOWNLOADED.
     */
    public DownloadItem(int id, String cover, String name) {
        this.id = id;
        this.cover = cover;
        this.name = name;
        this.count = 1;
    }

    /**
     * Leaves id, name and cover unset; only progress and the row type are given.
     */
    public DownloadItem(int progress, int itemType) {
        this.progress = progress;
        this.itemType = itemType;
    }

    /**
     * Copies name, downloadCount as count, pic as cover, id, sourceType, parentId as category,
     * localPath as path, and version. itemType keeps TYPE_DOWNLOADED.
     */
    public DownloadItem(CommonBean bean) {
        this.name = bean.name;
        this.count = bean.downloadCount;
        this.cover = bean.pic;
        this.id = bean.id;
        this.source = bean.sourceType;
        this.category = bean.parentId;
        this.path = bean.localPath;
        this.version = bean.version;
    }

}
