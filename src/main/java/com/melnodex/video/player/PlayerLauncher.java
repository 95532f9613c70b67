/*
 * Starts playback of a chapter list by writing the selection into static PlaybackState fields and
 * then sending the "melnodex.child.cartoon.play" broadcast. The singleton keeps the last Activity
 * passed to getInstance in a static field. getInstance must therefore be called before play,
 * because play sends the broadcast through that Activity.
 */
package com.melnodex.video.player;

import android.app.Activity;
import android.content.Intent;

import lib.core.base.util.NetworkUtils;
import lib.core.base.util.ToastUtils;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;

public class PlayerLauncher {
    private static PlayerLauncher instance = new PlayerLauncher();
    private static Activity activity;

    /**
     * Each call replaces the stored Activity, so the most recent caller's Activity is the one play
     * uses.
     */
    public static PlayerLauncher getInstance(Activity context) {
        activity = context;
        return instance;
    }

    private void showTrafficTip()
    {
        // The flag is set after the toast is shown, so later plays skip the warning while the flag
        // stays true.
        if (!DownloadCache.PLAY_MOBILE_TIP && NetworkUtils.isMobileNetwork()) {
            ToastUtils.show(MyApplication.AppContext.getString(R.string.toast_traffic_tips));
            DownloadCache.PLAY_MOBILE_TIP = true;
        }
    }
    private  Activity getActivity()
    {
        return activity;
    }

    public void play(DuoList<CommonBean> mChapterList,CommonBean mCurBook,int mIndex) {

        // A null list shows an error toast and stops before any PlaybackState field is touched. A
        // missing Activity stops silently.
        if (mChapterList == null) {
            ToastUtils.show("数据错误，无法播放");
            return;
        }
        if(getActivity()==null) {
            return;
        }
        showTrafficTip();

        PlaybackState.mChapterList = mChapterList;
        PlaybackState.mIndex = mIndex;
        PlaybackState.mRequestType = 4;
        // With a null mCurBook, the book fields keep whatever values an earlier play left in them;
        // only the list, index and request type are overwritten.
        if (mCurBook != null){
            PlaybackState.mBookId = mCurBook.id;
            PlaybackState.mCurBook = mCurBook;
            PlaybackState.mTotalCount = mCurBook.tracks;
            PlaybackState.mBookTitle= mCurBook.name;
            PlaybackState.mType= mCurBook.type;
            PlaybackState.mDigest= mCurBook.desc;
        }

        Intent intent = new Intent("melnodex.child.cartoon.play");
        getActivity().sendBroadcast(intent);

    }
}
