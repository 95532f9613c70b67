/*
 * Downloads one resource over HTTP into a cache file on a worker thread, resuming from the bytes
 * already on disk, and copies the file to its destination when it is complete. start launches
 * DuoRunnable, which calls download, and download in turn calls openCacheFile, then
 * openConnection2, and then a read loop. Progress, file length, state changes and errors go to the
 * Handler as Messages carrying a snapshot of DlInfo. The volatile idle flag is shared with callers
 * on other threads: pause, stop and any state other than downloading set it, and the loop exits
 * the next time it checks it. notifyError may retry by running the whole download again on the
 * same thread.
 */
package com.melnodex.video.download;

import android.os.Handler;
import android.os.Message;

import base.common.android.io.FileUtils;
import com.melnodex.base.io.IoUtils;
import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.common.core.util.StorageUtils;
import base.core.common.callback.AdCallback;
import lib.common.core.text.StringUtils;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.util.RepeatClickGuard;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DlTask {
    private static final String TAG = "DownloadTask";

    private DlInfo info;
    /**
     * True whenever no transfer is running. It is cleared before the worker thread starts and
     * before each retry.
     */
    private volatile boolean idle = true;
    private Handler handler;

    private DlInfo snapshot;
    /**
     * retryCount counts failures in a row and is reset after each buffer written to the file,
     * while totalRetryCount only grows for the whole start.
     */
    private int retryCount = 0;
    private int totalRetryCount = 0;

    private int bufferSize;
    /**
     * Set by pauseDownload, so that the next PAUSE notification is reported as WAITING instead.
     */
    private boolean pausePending = false;
    private DlType type = DlType.Download;
    private AdCallback<DlInfo> callback = null;

    private Runnable runner = new DuoRunnable();

    public DlTask(CommonBean res, Handler h, AdCallback<DlInfo> cb) {
        handler = h;
        info = new DlInfo(res);
        callback = cb;
        bufferSize = 64 * 1024;

    }

    /**
     * Runs the download again on the calling thread and returns true only if it did. It gives up
     * when there is no network, on the 4th failure in a row, or on the 11th retry in total.
     * Because the failed attempt is still on the stack, each retry nests inside the previous call.
     */
    private boolean retryDownload() {
        Logger.trace();

        if (!NetworkUtils.isNetworkAvailable()) {
            return false;
        }

        Logger.warn(TAG, "retry time:" + retryCount);
        Logger.warn(TAG, "network is avaliable");

        retryCount++;
        totalRetryCount++;

        if (retryCount > 3 || totalRetryCount > 10) {
            return false;
        }

        idle = false;

        Logger.info(TAG, info.name() + "  重试：" + retryCount + ", URL:" + info.url());
        runner.run();
        return true;
    }

    private class DuoRunnable implements Runnable {

        @Override
        public void run() {
            if (!NetworkUtils.isNetworkAvailable()) {
                notifyError(DlError.NETWORK_UNAVAILABLE);
                return;
            }

            // The check compares against 10 in whatever unit StorageUtils.getFreeSpace reports.
            if(StorageUtils.getFreeSpace() < 10) {
                notifyError(DlError.NOT_ENOUGH_SPACE);
                return;
            }

            if(info == null) {
                notifyError(DlError.PARAM_ERROR);
                return;
            }

            // If nothing has been recorded, the size of the cache file left by an earlier run is
            // used as the resume point.
            if(info.downloaded == 0)
                info.downloaded = FileUtils.getFileSize(info.cacheFilePath());

            notifyStateChanged(DlState.DOWNLODING);
            download(info.url(), info.cacheFilePath());
        }
    }

    public DlState getState() {
        if(info == null)
            return  DlState.FAILED;

        return info.state;
    }

    public boolean isDownloading() {
        return !idle;
    }

    /**
     * synchronized, so that two concurrent start calls cannot both see idle and launch two
     * threads.
     */
    public synchronized void start() {
        //如果已经开始了，就直接返回，不用重复开始
        if (isDownloading()) {
            Logger.info(TAG, "不要重复开始");
            return;
        }

        if(StringUtils.isEmpty(info.destPath())) {
            Logger.info(TAG,"下载目的地址为空");
            return;
        }
        // A destination file that already exists and is non-empty is treated as finished. Its
        // length becomes both the downloaded and the total size, and no thread is started.
        if(FileUtils.exists(info.destPath())) {
            long len=  FileUtils.getFileSize(info.destPath());
            if(len != 0) {
                info.downloaded = len;
                updateFileLength((int) len);
                info.totalSize = len;
                notifyStateChanged(DlState.COMPELETED);
                return;
            }
        }

        idle = false;
        // The retry budgets are reset on each start, not on each retry.
        retryCount = 0;
        totalRetryCount = 0;
        Thread thread = new Thread(runner);
        thread.setName(TAG + "-" + info.name());
        thread.start();
    }

    /**
     * Toggles between pausing and resuming, depending on whether a transfer is running.
     */
    public void pause(boolean notifyState) {
        if (!idle)
            pauseNow(notifyState);
        else
            resume(notifyState);
    }

    public void pauseNow(boolean notifyState) {
        Logger.info(TAG, "用户暂停");
        if (DlState.COMPELETED == info.state) {
            return;
        }

        // If notifyState is false, the state is set to PAUSE first. The loop's own
        // notifyStateChanged(PAUSE) then sees the same state and returns without sending a
        // message, so the pause is silent.
        if (!idle) {
            if (!notifyState)
                info.state = DlState.PAUSE;
            idle = true;
        } else {
            if(notifyState)
                notifyStateChanged(DlState.PAUSE);
            else
                info.state = DlState.PAUSE;
        }

    }

    public void markFailed() {
        info.state = DlState.FAILED;
    }

    public void stop() {
        Logger.info(TAG, "用户stop");
        idle = true;
        notifyStateChanged(DlState.DELET);
    }

    public void resume(boolean notifyState) {
        if (DlState.COMPELETED == info.state) {
            return;
        }

        // resume only marks an idle task as WAITING. It doesn't start the transfer, which is the
        // job of start.
        if (!idle) {
            return;
        }

        if(notifyState)
            notifyStateChanged(DlState.WAITING);
        else
            info.state = DlState.WAITING;
    }

    /**
     * When the loop exits, it calls notifyStateChanged(PAUSE). Because the state already equals
     * PAUSE and pausePending is set, that call reports WAITING.
     */
    public void pauseDownload() {
        if (DlState.COMPELETED == info.state) {
            return;
        }
        info.state = DlState.PAUSE;
        pausePending = true;
        idle = true;
    }

    /**
     * An empty URL or path is reported as PARAM_ERROR, which notifyError never retries.
     */
    private boolean checkParams(String url, String cacheFilePath) {
        if (StringUtils.isEmpty(url)) {
            info.exception = new Exception("Url is null");
            notifyError(DlError.PARAM_ERROR);
            return false;
        }

        if (StringUtils.isEmpty(cacheFilePath)) {
            info.exception = new Exception("cacheFilePath is null");
            notifyError(DlError.PARAM_ERROR);
            return false;
        }

        return true;
    }

    private RandomAccessFile openCacheFile(String cacheFilePath) {
        RandomAccessFile file = null;
        try {
            // The resume point is the smaller of the recorded count and the real file size. For
            // example, with 500 bytes recorded, a 400-byte file and a total of 1000, writing
            // resumes at byte 400.
            long f_len = FileUtils.getFileSize(cacheFilePath);
            long e_len = Math.min(info.downloaded, f_len);
            // If the cache already holds the whole known size, the task completes here and null is
            // returned, so download stops without connecting.
            if (e_len == info.totalSize && e_len != 0) {
                info.downloaded = info.totalSize;
                notifyStateChanged(DlState.COMPELETED);
                return null;
            }

            file = new RandomAccessFile(new File(cacheFilePath), "rwd");
            // If the total is unknown, or the file is larger than the known total, the counters
            // are reset and the file is rewritten from byte 0.
            if (e_len > info.totalSize && info.totalSize > 0 || info.totalSize <= 0) {
                info.totalSize = 0;
                info.downloaded = 0;
                file.seek(0);
            } else {
                info.downloaded = e_len;
                file.seek(e_len);
            }
            return file;
        } catch (FileNotFoundException e) {
            Logger.error(TAG, e);
            reportError(DlError.FILE_NOT_FOUND, e);
            notifyError(DlError.FILE_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            //如果失败的，关闭流，清理内存变量
            IoUtils.closeQuietly(new Closeable[]{file});
            file = null;
            notifyError(DlError.FILE_IO_ERROR);
        }
        return file;
    }

    private void reportError(DlError type, Exception e) {
        JSONObject json = new JSONObject();
        try {
            json.put("type","play_error");
            json.put("code", type.toString());
            if(e != null) {
                String message = e.getMessage();
                if(!StringUtils.isEmpty(message))
                    json.put("msg", message);
            }

        } catch (JSONException e1) {
        }

    }
    private HttpURLConnection openConnection2(String url, long offset) {
        // first get the constru_url
        URL constru_url;
        try {
            constru_url = new URL(url);
        } catch (IOException e) {
            notifyError(DlError.OPEN_CONNECTION_ERROR);
            return null;
        }

        // second, get the connection
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) constru_url.openConnection();
        } catch (IOException e) {
            notifyError(DlError.OPEN_CONNECTION_ERROR);
            return null;
        }

        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);

        // Asking for no content encoding keeps Content-Length equal to the number of bytes the
        // loop reads and writes.
        connection.setRequestProperty("Accept-Encoding", "identity");

        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            notifyError(DlError.PROTOCOL_ERROR);
            connection.disconnect();
            return null;
        }

        // If the total size is unknown, it is taken from Content-Length (which can be -1) and
        // reported. A cache or destination file that already has that size ends the task as
        // completed, with no transfer.
        if (info.totalSize <= 0) {
            info.totalSize = connection.getContentLength();
            Logger.info(TAG, "文件总大小：" + info.totalSize);
            updateFileLength((int) info.totalSize);

            if (info.totalSize > 0) {
                boolean bCompelted2 = info.totalSize == FileUtils.getFileSize(info.cacheFilePath());
                boolean bCompelted = info.totalSize == FileUtils.getFileSize(info.destPath());
                if (bCompelted || bCompelted2) {
                    notifyStateChanged(DlState.COMPELETED);
                    connection.disconnect();
                    return null;
                }
            }

        } else
            connection.setRequestProperty("Range", "bytes=" + offset + "-" + info.totalSize);
        return connection;
    }

    private void download(String url, String cacheFilePath) {
        Logger.info(TAG, "进入下载函数: " + url);
        //首先判断是否有参数错误
        if (!checkParams(url, cacheFilePath)) {
            return;
        }

        //然后，就可以通过url来打开本地文件了！
        RandomAccessFile file;

        file = openCacheFile(cacheFilePath);
        //如果没打开文件，或者文件已经下载完成了，就判定失败
        if (file == null) {
            return;
        }

        // lastDL counts bytes written during this run, starting from the resume offset that
        // openCacheFile chose.
        long lastDL = info.downloaded;
        //然后，等待打开连接，并且得到文件总大小，失败的话，则返回
        HttpURLConnection connection = openConnection2(url, lastDL);
        if (connection == null) {
            IoUtils.closeQuietly(new Closeable[]{file});
            return;
        }

        //然后，打开输入流
        InputStream inStream = null;
        try {
            inStream = connection.getInputStream();
        } catch (IOException e) {
            IoUtils.closeQuietly(new Closeable[]{file});
            connection.disconnect();
            reportError(DlError.GET_NETSTREAM_ERROR, e);
            notifyError(DlError.GET_NETSTREAM_ERROR);
            return;
        }

        Logger.debug(TAG, "start download file.");

        //接着，就是下载了，首先初始化缓存空间
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        int off = 0;
        //首先读取网络流，并读到buffer里
        try {
            // Before each read, the loop stops if the network is gone or if idle was set by pause,
            // stop or a state change.
            while (true) {

                //没有网络连接时报错并结束
                if (!NetworkUtils.isNetworkAvailable()) {
                    info.exception = new Exception("无网络连接");
                    notifyError(DlError.NETWORK_UNAVAILABLE);
                    break;
                }

                //如果用户暂停了，就跳出循环进行收尾工作
                if (idle) {
                    // After stop the state is already DELET, so no PAUSE is reported over it.
                    if (info.state != DlState.DELET)
                        notifyStateChanged(DlState.PAUSE);
                    break;
                }

                int nRead = inStream.read(buffer, off, bufferSize - off);
                // Reads accumulate in the 64 KiB buffer until it is full, so the file gets large
                // writes rather than one write per read.
                off += nRead == -1 ? 0 : nRead;

                //缓冲区写满或读到末尾时，写入文件并通知进度
                if (off >= bufferSize || (nRead == -1 && off > 0)) {

                    retryCount = 0;
                    //将读取到的数据写到我们的文件
                    file.write(buffer, 0, off);
                    //然后，就记录当前的下载位置
                    len = off;
                    off = 0;

                    //接着判定是否结束
                    lastDL += len;
                    // For example, with a total of 100000, the first write brings lastDL to 65536
                    // and reports 65%. The last write at end of stream brings it to 100000 and
                    // breaks before updateProgress; finishDownload reports the final 100 instead.
                    if (info.totalSize > 0 && lastDL >= info.totalSize) {
                        break;
                    }

                    //通知进度更新
                    updateProgress((int) lastDL);
                }

                if (nRead == -1) {
                    // Without a Content-Length the end of the stream gives the total.
                    if (info.totalSize <= 0)
                        info.totalSize = lastDL;
                    break;
                }

            }

            Logger.debug(TAG, "download task over.");
            // Completion is only declared when the known total was reached. A pause or an error
            // leaves the state to the code that caused it.
            if (info.totalSize > 0 && lastDL >= info.totalSize)
                notifyStateChanged(DlState.COMPELETED);

            idle = true;
        } catch (IOException e) {
            reportError(DlError.DOWNLOAD_IO_ERROR, e);
            notifyError(DlError.DOWNLOAD_IO_ERROR);
        } catch (Exception e) {
            notifyError(DlError.DOWNLOAD_WEB_ERROR);
        } finally {
            //结束后就要关闭连接，关闭网络流，关闭文件流等一系列后续工作，进行资源清理
            IoUtils.closeQuietly(new Closeable[]{inStream});

            if (connection != null)
                connection.disconnect();

            IoUtils.closeQuietly(new Closeable[]{file});
        }
    }

	//更新进度
	private void updateProgress(int size) {

        // While paused, progress is neither stored nor reported, so a late write cannot overwrite
        // the pause with new numbers.
        if (info.state == DlState.PAUSE)
            return;

        info.downloaded = size;
        if (info.totalSize != 0) {
            // For example, 65536 bytes of 100000 gives 65.536, which is truncated to 65. The cap
            // at 100 covers a download that is larger than the reported total.
            int p = (int) (info.downloaded * 100d / info.totalSize);
            if (p > 100)
                p = 100;
            info.setProgress(p);
        }

        snapshot = info.snapshot();

        //限制进度上报的频率，进度到100时总是上报
        if ((RepeatClickGuard.allowClick("db_report_progress_func", 200L) || snapshot.progress() == 100) && handler != null) {
            //通知进度改变
            Message msg = handler.obtainMessage(DlEvent.PROGRESS_REPORT.ordinal(), 0, 0, snapshot);
            handler.sendMessage(msg);
        }
	}

    private void notifyError(DlError type) {
        // Errors raised while paused are dropped, which keeps a paused task from becoming FAILED.
        if (info.state == DlState.PAUSE)
            return;

        Logger.warn(TAG, type.toString());
        //如果是下面这几种错误，或者重试失败，直接置为失败，不进行重试
        if (type == DlError.NETWORK_UNAVAILABLE || type == DlError.PARAM_ERROR || type == DlError.NOT_ENOUGH_SPACE || !retryDownload()) {
            idle = true;
            info.state = DlState.FAILED;
            info.error = type;

            snapshot = info.snapshot();
            if (handler != null) { //通知错误
                Message msg = handler.obtainMessage(DlEvent.ERROR.ordinal(), type.ordinal(), 0, snapshot);
                handler.sendMessage(msg);
            }
        }
    }

	private void updateFileLength(int len) {
		info.totalSize = len;
        snapshot = info.snapshot();
        //这里发送一个文件长度的消息
        if (handler != null) { //通知文件长度
            Message msg = handler.obtainMessage(DlEvent.FILELENGTH_REPORT.ordinal(), len, 0, snapshot);
            handler.sendMessage(msg);
        }
	}

	private void notifyStateChanged(DlState state) {
		Logger.info(TAG, "notifyStateChanged: " + state.toString());

		// Every state except DOWNLODING stops the read loop on its next check.
		if (state != DlState.DOWNLODING)
			idle = true;

		// Repeated notifications of the same state are dropped. The one exception is a pending
		// PAUSE, which is sent once as WAITING and then clears the flag.
		if (state == info.state) {
			if (state == DlState.PAUSE && pausePending) {
				pausePending = false;
				state = DlState.WAITING;
			} else {
				return;
			}
		}

		// finishDownload runs before the state is assigned. It copies the file and reports 100%
		// progress, and the STATE_CHANGED message follows.
		if(state == DlState.COMPELETED)
            finishDownload();

		info.state = state;
		snapshot = info.snapshot();
		//这里发送一个状态改变的消息
		if (handler != null) { //通知状态改变
			Message msg = handler.obtainMessage(DlEvent.STATE_CHANGED.ordinal(), state.ordinal(), 0, snapshot);
			handler.sendMessage(msg);
		}
	}

	private void finishDownload() {
		// 下载完成，复制缓存文件到目标文件
        info.downloaded = info.totalSize;
        info.setProgress(100);
        info.state = DlState.COMPELETED;
		// With the type set to Download, the cache file is copied to the destination, and the
		// final true argument is passed through to FileUtils.copyFile.
		if(type.contains(DlType.Download) && FileUtils.exists(info.cacheFilePath())) {
			FileUtils.copyFile(info.cacheFilePath(), info.destPath(), true);

		}
        // The state is already COMPELETED here, so the PAUSE check in updateProgress doesn't block
        // the final 100% report.
        updateProgress((int) info.totalSize);

		if(callback != null) {
			callback.onResult(info.snapshot(), null);
		}
	}

}
