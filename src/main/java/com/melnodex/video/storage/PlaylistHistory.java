/*
 * Remembers play queues across sessions through a single enum instance. savePlaylist writes the
 * current pid and index to preferences at once and the queue's JSON to a per-pid file on a
 * background task, keeping the queue in lastPlayed. getPlaylist rebuilds a queue from lastPlayed
 * or that file and applies the stored index; restoreCurrent and getCurrentPlaylist look up the
 * saved pid, each only once, and updatePosition moves the index of lastPlayed without rewriting
 * the file.
 */
package com.melnodex.video.storage;

import base.common.android.io.FileUtils;
import base.core.common.prefs.SpHelper;
import lib.common.core.task.TaskExecutor;
import lib.common.core.text.StringUtils;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.parser.CurPlaylistParser;
import com.melnodex.video.player.playlist.PlayQueue;

import org.json.JSONException;
import org.json.JSONObject;

public enum PlaylistHistory {
    Ins;
    public static final String FILE_NAME = "lastPlaylist";
    private static final String TAG = "HistoryDataMgr";
    private PlayQueue currentPlaylist;
    private PlayQueue lastPlayed = null;
    private boolean restored = false;
    private boolean currentLoaded = false;

    private String playlistKey(int pid) {
        // E.g. pid 12 gives "lastPlaylist_12".
        return FILE_NAME + '_' + pid;
    }


    private PlayQueue loadPlaylist(final int pid) {
        String json = FileUtils.readString(playlistKey(pid));
        if (!StringUtils.isEmpty(json)) {
            try {
                final JSONObject jsonObject = new JSONObject(json);
                PlayQueue queue = CurPlaylistParser.Ins.parse(jsonObject);
                return queue;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void saveAsync(final int pid, final PlayQueue queue) {
        // A queue matching lastPlayed is not rewritten; savePlaylist has already stored its index,
        // so that still updates.
        if (lastPlayed != null && lastPlayed.isSameQueue(queue)) {
            return;
        }
        // Set on the calling thread before the write, so getPlaylist can serve the queue before
        // the file exists.
        lastPlayed = queue;
        TaskExecutor.execute(TaskExecutor.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = CurPlaylistParser.Ins.toJson(queue);
                if (jsonObject != null) {
                    try {
                        FileUtils.writeString(playlistKey(pid), jsonObject.toString());
                    } catch (Throwable t) {

                    }
                }
            }
        });
    }

    private void saveLastPosition(final int pid, final int index) {
        SpHelper.putInt("key_cur_play_pid", pid);
        SpHelper.putInt("key_col_last_bean_" + pid, index);
    }

    public PlayQueue restoreCurrent() {
        if (restored) {
            // Answers only the first call; later calls get null even when a playlist is stored.
            return null;
        }
        restored = true;
        int pid = SpHelper.getInt("key_cur_play_pid", 0);
        // With nothing saved the pid reads as 0 and is still looked up.
        if (pid < 0) {
            return null;
        }
        return getPlaylist(pid);
    }

    public PlayQueue getPlaylist(int pid) {
        PlayQueue queue = null;
        if (lastPlayed != null && lastPlayed.getCurrentId() == pid) {
            queue = lastPlayed;
        } else {
            queue = loadPlaylist(pid);
        }
        if (queue != null) {
            // The index stored in preferences overrides the one in the queue or file, with 0 when
            // none was saved.
            queue.setIndex(SpHelper.getInt("key_col_last_bean_" + pid, 0));
            return queue;
        }
        return null;
    }

    public PlayQueue getCurrentPlaylist() {
        if(currentLoaded){
            // Cached after the first call, including a null result; later savePlaylist calls don't
            // change it.
            return this.currentPlaylist;
        }
        currentLoaded = true;
        int pid = SpHelper.getInt("key_cur_play_pid", 0);
        if (pid < 0) {
            return null;
        }
        this.currentPlaylist = getPlaylist(pid);
        return currentPlaylist;
    }

    public PlayQueue getLastPlayed(){
        return lastPlayed;
    }
    public void startPlaylist(CommonBean bean, int index, DuoList<CommonBean> list) {
        PlayQueue queue = new PlayQueue(bean, list, index);
        if (list != null) {
            queue.setItems(list.getItems());
        }
        savePlaylist(queue);
    }

    public void savePlaylist(PlayQueue queue) {
        // A queue with no current bean is stored under pid 0.
        int pid = 0;
        CommonBean bean = queue.current;
        if (bean != null) {
            pid = bean.parentId;
        }
        int index = queue.getIndex();
        saveLastPosition(pid, index);
        saveAsync(pid, queue);
    }

    public void updatePosition(int index) {
        if (lastPlayed == null) {
            return;
        }
        CommonBean bean = lastPlayed.current;
        int pid = 0;
        // pid stays 0 only when there is no current bean, matching savePlaylist.
        if (bean != null) {
            pid = bean.parentId;
        }
        saveLastPosition(pid, index);
        lastPlayed.setIndex(index);
    }
}
