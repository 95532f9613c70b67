/*
 * Downloads one media file into a local cache file, resuming from whatever bytes the file already
 * holds and reporting to a Handler. The constructor takes the URL, expected size and id from the
 * CommonBean and the resume offset from the file on disk. resolveUrl passes the URL through
 * ApiUrls.redirectUrl, and startDownloadAsync runs doDownload2 on a new thread, retrying once
 * after re-resolving when it fails and the network is up. doDownload2 sends total-length, progress
 * and failure messages with the value in arg1 and the bean id in arg2. stopDownload, called from
 * another thread, ends the copy loop through the volatile downloading flag.
 */
package com.melnodex.duoduocartoon.download;

import android.os.Handler;

import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.store.ProxyConfig;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.util.PlayConfig;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayDownloader {
    private static final String TAG = "PlayDownloader";
    private final String filePath;
    private String url;
    /**
     * Expected file size in bytes; it starts as bean.fileSize and may be replaced by the size the
     * server reports.
     */
    private long totalLength;
    /**
     * Byte offset to resume from, taken from the cache file's length at construction; it is reset
     * to 0 when the server answers the Range request with a full 200 response.
     */
    private long downloadedLength;
    /**
     * Bytes in the file up to the current write position; it is sent as progress and used to
     * truncate the file when the download ends or fails.
     */
    private long writtenBytes = 0;

    /**
     * Volatile because stopDownload clears it from another thread while the copy loop in
     * doDownload2 polls it.
     */
    private volatile boolean downloading;
    /**
     * When set, a complete download sets bean.downloadState to 1.
     */
    private boolean markPlayed = false;

    private CommonBean bean;
    private Handler handler;
    private int sourceId;

    /**
     * If the cache file already exists, its length becomes the resume offset, so a partly
     * downloaded file continues where it stopped.
     */
    public PlayDownloader(String filePath, Handler handler, CommonBean bean, boolean marked) {
        Logger.log(TAG, "PlayDownloader()");
        this.url = bean.getUrl();
        this.filePath = filePath;
        this.totalLength = bean.fileSize;
        this.handler = handler;
        this.sourceId = bean.id;
        this.bean = bean;
        this.markPlayed = marked;
        File file = new File(this.filePath);
        if (file.exists()) {
            this.downloadedLength = file.length();
        }
    }

    /**
     * Returns true only when both the old and the redirected URL are non-empty; an empty starting
     * URL leaves url untouched and returns false.
     */
    public boolean resolveUrl() {
        if (!StringUtils.isEmpty(this.url)) {
            this.url = ApiUrls.redirectUrl(this.url);
            if (!StringUtils.isEmpty(this.url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * On failure, the thread checks the network, resolves the current url once more and makes a
     * single further attempt; the result of that attempt is ignored.
     */
    public void startDownloadAsync() {
        new Thread() {
            @Override
            public void run() {
                if (doDownload2()) {
                    return;
                } else {
                    // 在线程中判断网络并重新尝试一次。
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (resolveUrl()) {
                            doDownload2();
                        }
                    }
                }
            }
        }.start();
    }

    public boolean doDownload2() {
        // Handler messages: 134217729 total length, 134217730 progress, 134217731 failure
        downloading = true;
        RandomAccessFile raf = null;
        HttpURLConnection mHttpConn = null;
        InputStream mInputStream = null;
        try {
            Logger.log(TAG, "doDownload()");
            // The written count starts at the resume offset, so progress includes bytes already on
            // disk.
            writtenBytes = downloadedLength;
            // Nothing is left to fetch: for example, totalLength 1000 with a 1000-byte file
            // reports 1000 of 1000 and returns true without opening a connection.
            if (totalLength == downloadedLength && downloadedLength > 0) {
                Logger.log(TAG, "该歌曲已经下完啦:" + totalLength);
                downloading = false;
                handler.sendMessage(handler.obtainMessage(
                        134217729, (int) totalLength, sourceId));
                handler.sendMessage(handler.obtainMessage(
                        134217730, (int) downloadedLength, sourceId));
                if (markPlayed) {
                    bean.downloadState = 1;
                }
                return true;
            }

            // The resume point is reported before connecting, so the listener shows existing
            // progress even if the network step fails.
            if (downloadedLength > 0) {
                handler.sendMessage(handler.obtainMessage(
                        134217729, (int) totalLength, sourceId));
                handler.sendMessage(handler.obtainMessage(
                        134217730, (int) downloadedLength, sourceId));
            }
            // Without a network this returns false and sends no failure message.
            if (!NetworkUtils.isNetworkAvailable()) {
                return false;
            }
            // The ProxyConfig connection is tried first, and the Range header asks only for the
            // bytes after the resume offset.
            mHttpConn = ProxyConfig.getInstance().openConnection2(url);
            mHttpConn.setConnectTimeout(15000);
            mHttpConn.setRequestMethod("GET");
            if (downloadedLength > 0) {
                mHttpConn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
            }
            int code = mHttpConn.getResponseCode();
            // If ProxyConfig rejects the status code, the URL is opened again directly with the
            // same Range header.
            if (!ProxyConfig.getInstance().checkStatus(code)) {
                mHttpConn.disconnect();
                mHttpConn = (HttpURLConnection) (new URL(url).openConnection());
                if (downloadedLength > 0) {
                    mHttpConn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                }
            }

            // A server that ignores the Range header sends the whole file, so it is written from
            // the start.
            if (downloadedLength > 0 && mHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloadedLength = 0;
            }
            // The content length covers only the bytes being sent, so the resume offset is added:
            // 4000 bytes on disk plus a 6000-byte body gives 10000. A value of -1 means unknown
            // and is kept as it is.
            int tmpLen = mHttpConn.getContentLength();
            if (tmpLen != -1) {
                tmpLen += downloadedLength;
            }
            // A different known size replaces totalLength when none was known (0); otherwise it
            // replaces it only when it exceeds 32000 bytes.
            if (tmpLen != totalLength && tmpLen != -1) {
                if (totalLength == 0) {
                    totalLength = tmpLen;
                } else {
                    if (tmpLen > 32000) {
                        totalLength = tmpLen;
                    }
                }
            }
            handler.sendMessage(handler.obtainMessage(
                    134217729, (int) totalLength, sourceId));
            handler.sendMessage(handler.obtainMessage(
                    134217730, (int) downloadedLength, sourceId));
            // The server's size can show that the file is already complete, in which case this
            // returns before opening the file.
            if (totalLength == downloadedLength && downloadedLength > 0) {
                mHttpConn.disconnect();
                downloading = false;
                if (markPlayed) {
                    bean.downloadState = 1;
                }
                return true;
            }
            // The "rwd" mode writes file content through to storage on each write. Writing starts
            // at the resume offset, or at 0 after a full restart.
            raf = new RandomAccessFile(new File(filePath), "rwd");
            if (downloadedLength > 0) {
                raf.seek(downloadedLength);
            } else {
                raf.seek(0);
            }
            writtenBytes = downloadedLength;
            mInputStream = mHttpConn.getInputStream();
            // Bytes collect in buf until it holds PLAY_BUFFER_LEN, so each disk write and progress
            // message covers a full buffer.
            byte buf[] = new byte[PlayConfig.PLAY_BUFFER_LEN];
            int len, pos = 0;
            // Inside the loop, only downloading stops it: stopDownload clears it, and so do the
            // end of the stream and a removed cache file.
            while (downloading && downloadedLength < totalLength) {
                len = mInputStream.read(buf, pos, PlayConfig.PLAY_BUFFER_LEN - pos);
                if (len == -1) {
                    downloading = false;
                } else {
                    pos += len;
                }
                // A partly filled buffer is not written yet; the next read fills the remainder
                // from pos.
                if (pos < PlayConfig.PLAY_BUFFER_LEN) {
                    continue;
                }
                // If the cache file was deleted in the meantime, a failure message with obj
                // cacheFileRemoved is sent and the loop ends without writing.
                if (!(new File(filePath)).exists()) {
                    handler.sendMessage(handler.obtainMessage(
                            134217731, 0, sourceId, "cacheFileRemoved"));
                    downloading = false;
                    continue;
                }
                raf.write(buf, 0, pos);
                pos = 0;
                // Here pos equals PLAY_BUFFER_LEN, so adding the buffer length counts exactly the
                // bytes just written.
                writtenBytes += PlayConfig.PLAY_BUFFER_LEN;
                handler.sendMessage(handler.obtainMessage(
                        134217730, (int) writtenBytes, sourceId));
            }

            // The partial buffer left when the loop stopped is written last, again only if the
            // cache file still exists.
            if (pos != 0) {
                if (!(new File(filePath)).exists()) {
                    handler.sendMessage(handler.obtainMessage(
                            134217731, 0, sourceId, "cacheFileRemoved"));
                } else {
                    raf.write(buf, 0, pos);
                    writtenBytes += pos;
                }
            }
            Logger.log(TAG, "停止下载");
            mInputStream.close();
            // Truncating to writtenBytes drops any older bytes past the new end, such as the tail
            // of a longer stale file that was rewritten from 0.
            raf.setLength(writtenBytes);
            raf.close();
            mHttpConn.disconnect();

            // The bean is marked only when the bytes written match the expected total.
            if (writtenBytes == totalLength) {
                if (markPlayed) {
                    bean.downloadState = 1;
                }
            }
            handler.sendMessage(handler.obtainMessage(
                    134217730, (int) writtenBytes, sourceId));
            return true;

        } catch (Exception e) {
            // On any exception, the file is cut to the bytes written so far, so the next
            // constructor reads that length as the resume offset. The failure message then carries
            // the exception as obj.
            if (raf != null) {
                try {
                    raf.setLength(writtenBytes);
                    raf.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (mHttpConn != null) {
                mHttpConn.disconnect();
            }
            handler.sendMessage(handler.obtainMessage(
                    134217731, 0, sourceId, e));
            e.printStackTrace();
            return false;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * This only clears the flag; the copy loop sees it before its next read, and a read that is
     * already blocking finishes first.
     */
    public void stopDownload() {
        downloading = false;
    }
}
