/*
 * Event describing a change in the download list, identified by one of the type constants; each
 * static factory fills only the fields its type uses. Finish events carry the DownloadItem, its id
 * as primaryId, a total and a message. Delete events carry a primary and a secondary id, and
 * progress events carry total, progress and message. Add and downloading-delete events carry the
 * type alone.
 */
package com.melnodex.duoduocartoon.event;

import com.melnodex.duoduocartoon.adconfig.DownloadItem;

public class DownloadEvent {
    public static final int EVENT_DOWNLOAD_ADD = 11;
    public static final int EVENT_DOWNLOAD_FINISH = 12; // 下载完成
    public static final int EVENT_DOWNLOAD_DELETE = 13;
    public static final int EVENT_DOWNLOADING_DEL = 31;  // 下载中删除
    public static final int EVENT_DOWNLOAD_PROGRESS = 21;


    public DownloadEvent(int type) {
        this.type = type;
    }

    public static DownloadEvent newAddEvent() {
        return new DownloadEvent(EVENT_DOWNLOAD_ADD);
    }

    /**
     * The id is copied only when item is non-null, so a null item leaves primaryId at 0 while
     * total and message are still set.
     */
    public static DownloadEvent newFinishEvent(DownloadItem item, int total, String message) {
        DownloadEvent event = new DownloadEvent(EVENT_DOWNLOAD_FINISH);
        event.downloader = item;
        if (item != null) event.primaryId = item.id;
        event.total = total;
        event.message = message;
        return event;
    }

    public static DownloadEvent newDeleteEvent(int id, int secondaryId) {
        DownloadEvent event = new DownloadEvent(EVENT_DOWNLOAD_DELETE);
        event.primaryId = id;
        event.secondaryId = secondaryId;
        return event;
    }

    public static DownloadEvent newDownloadingDelEvent() {
        return new DownloadEvent(EVENT_DOWNLOADING_DEL);
    }

    /**
     * No downloader or ids are set, so on progress events getDownloader returns null and both ids
     * read 0.
     */
    public static DownloadEvent newProgressEvent(int total, int progress, String message) {
        DownloadEvent event = new DownloadEvent(EVENT_DOWNLOAD_PROGRESS);
        event.total = total;
        event.progress = progress;
        event.message = message;
        return event;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public DownloadItem getDownloader() {
        return downloader;
    }

    public void setDownloader(DownloadItem downloader) {
        this.downloader = downloader;
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Setters exist only for progress, total, downloader and message; type and the two ids stay as
     * the constructor or factory set them.
     */
    private int progress;
    private int total;
    private int type;

    private DownloadItem downloader;
    private int primaryId;
    private int secondaryId;

    private String message;

}
