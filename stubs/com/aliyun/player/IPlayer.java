// Stand-in for the AliPlayer SDK's IPlayer (SDK not available): the calls and listeners used.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    void setDisplay(SurfaceHolder holder);

    void start();

    void pause();

    void seekTo(long position);

    void stop();

    void release();
}
