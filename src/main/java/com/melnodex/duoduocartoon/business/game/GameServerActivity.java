/*
 * Plays a packaged web game: onCreate reads rid and version from the intent, starts
 * LocalFileServer and points a JavaScript-enabled WebView at that game's directory on localhost.
 * onDestroy tears down the WebView first and then stops the server.
 */
package com.melnodex.duoduocartoon.business.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import base.core.app.log.Logger;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.server.LocalFileServer;

/**
 * 服务器游戏: serves the unpacked game directory through LocalFileServer and shows its start page.
 */
public class GameServerActivity extends BaseActivity {
    private static final String TAG = "GameServerActivity";

    private WebView webView;
    private LocalFileServer server;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or missing extras leave both values at 0.
        int version = 0;
        int rid = 0;
        Intent intent = getIntent();
        if (intent != null) {
            version = intent.getIntExtra("version", 0);
            rid = intent.getIntExtra("rid", 0);
        }
        // If the server cannot start, the error is logged and server stays null; the page is still
        // requested, and onDestroy skips stop.
        try {
            server = new LocalFileServer();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        setContentView(R.layout.activity_common_web);
        webView = findViewById(R.id.web_view);
        // With rid 12 and version 3, the page requested is /12_v3/ on GAME_SERVER_PORT.
        webView.getSettings().setJavaScriptEnabled(true);
        // The server's root is the game server dir, where the game was unpacked as "<rid>_v<version>".
        webView.loadUrl("http://localhost:" + LocalFileServer.GAME_SERVER_PORT + "/" + rid + "_v" + version + "/");
    }

    @Override
    protected void onDestroy() {
        // Each reference is nulled after release, and either may already be null when setup
        // failed.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }
}
