/*
 * Hosts a cocos2d-x game: the starting intent's extras (game directory, source and rid) are copied
 * into fields and a static rid before the engine starts. onCreateView then builds the GL surface
 * and, when a directory was given, passes directory, source and VIP flag to a CocosHelper. The
 * static Instance points at the live activity between onCreate and onDestroy.
 */
package com.melnodex.duoduocartoon.business.game;

import android.content.Intent;
import android.os.Bundle;

import base.core.app.log.Logger;
import lib.common.core.text.StringUtils;

import com.melnodex.child.story.thirdparty.cocos.CocosHelper;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 单机游戏
 */

public class CocosGameActivity extends Cocos2dxActivity {
    private String gameDir = "";
    private String source = "";
    private int vipFlag = 0;

    public static CocosGameActivity Instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState){

        Logger.d("lxpmoon", "onCreate");
        Intent intent = getIntent();
        if(intent != null){
            // Extras are read before super.onCreate because onCreateView, which reads gameDir,
            // runs as part of the engine's start.
            gameDir = intent.getStringExtra("game_dir");
            source = intent.getStringExtra("source");
            vipFlag = 1;
            NativeInteraction.CURRENT_RID = intent.getIntExtra("rid", 0);
        }

        super.onCreate(savedInstanceState);

        Instance = this;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Logger.d("lxpmoon", "onCreateView");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Red 5, green 6, blue 5, no alpha, 16-bit depth and 8-bit stencil.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8 );

        CocosHelper helper = new CocosHelper();
        if(!StringUtils.isEmpty(gameDir)) {
            helper.setDirPath(gameDir);
            helper.setProdStr(source);
            helper.setVip(vipFlag);
        }
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }

    @Override
    public boolean isTaskRoot(){
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("CocosGameActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("CocosGameActivity");
    }

}
