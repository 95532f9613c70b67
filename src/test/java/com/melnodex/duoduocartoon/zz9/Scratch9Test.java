package com.melnodex.duoduocartoon.zz9;

import android.content.Intent;
import android.widget.SeekBar;
import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.MainPlayController;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.business.listen.ListenActivity;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Scratch9Test {
    @Test
    public void longPlay() throws Exception {
        ContentServer server = ContentServer.start(80);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        AppDriver d = new AppDriver();
        MainPlayController.getInstance().start();
        d.run(100);
        CommonBean b = new CommonBean(); b.id = 40102; b.parentId = 401;
        ListenActivity a = (ListenActivity) d.start(new Intent(AppDriver.app(), ListenActivity.class).putExtra("cur_bean", b.toBundle()));
        SeekBar s = a.findViewById(R.id.listen_seek);
        for (int i = 0; i < 10; i++) {
            d.run(10000);
            System.out.println("=== t=" + (i + 1) * 10 + " playing=" + MainPlayController.getInstance().isPlaying() + " cur=" + PlaybackState.getCurrentChapter().name + " prog=" + s.getProgress() + " sec=" + s.getSecondaryProgress());
        }
        server.stop();
    }
}
