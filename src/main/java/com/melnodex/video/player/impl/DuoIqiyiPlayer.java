/*
 * Plays Iqiyi content by loading web pages in this WebView, not by driving a native player, and
 * presents itself to the app as an IVideoPlayer. attach must run first with an Activity that
 * implements VideoPlayerHost: it gets this view's plugin, turns on JavaScript, turns off zoom and
 * installs the clients. The WebViewClient keeps every navigation inside this view and reports
 * PLAYING to the plugin whenever a page finishes loading. The destroyed flag is cleared by attach
 * and set by destroy, and it makes loadUrl drop requests once the view has been torn down.
 */
package com.melnodex.video.player.impl;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.video.data.SourceType;
import com.melnodex.video.player.IVideoPlayer;
import com.melnodex.video.player.IVideoPlugin;
import com.melnodex.video.player.VideoPlayerHost;
import com.melnodex.video.player.data.PlayState;

public class DuoIqiyiPlayer extends WebView implements IVideoPlayer {
	private static final String TAG = "DuoIqiyiPlayer";

	private VideoPlayerHost host;
	private IVideoPlugin plugin;
	private Activity activity;

	private boolean playing = false;
	private boolean destroyed;

	public DuoIqiyiPlayer(final Context context) {
		super(context);
	}

	public DuoIqiyiPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DuoIqiyiPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View getVideoView() {
		return this;
	}

	public void attach(Activity activity) {
		destroyed = false;
		this.activity = activity;
		// The cast throws ClassCastException if the Activity does not implement VideoPlayerHost.
		this.host = (VideoPlayerHost) activity;
		this.plugin = host.getVideoPlugin(this, SourceType.Iqiyi);


		WebSettings webseting = getSettings();
		webseting.setJavaScriptEnabled(true);
		webseting.setBuiltInZoomControls(false);
		webseting.setSupportZoom(false);
		this.requestFocus(View.FOCUS_DOWN);
		setWebChromeClient(new WebChromeClient() {
		});

		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the link inside this WebView
				// instead of passing it to the system.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// plugin is assigned in attach before this client is installed. Every finished
				// page, including each hop of a redirect chain, reports PLAYING, but the playing
				// field is left unchanged.
				plugin.setPlayState(PlayState.PLAYING);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			public void onLoadResource(WebView view, String url) {
			}

			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
			}
		});
	}

	@Override
	public void onPageResume() {
		onResume();
	}

	@Override
	public void onPagePause() {
		onPause();
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public boolean isPlaying2() {
		// playing starts false and is not assigned anywhere in this class.
		return playing;
	}

	@Override
	public void play() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {

	}

	public void reset() {

	}

	@Override
	public void release() {

	}

	@Override
	public boolean canSeekTo(int position) {
		return false;
	}

	@Override
	public boolean isPrepared() {
		return false;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getPlayProgress() {
		return 0;
	}

	@Override
	public int getOriLeftMargin() {
		return 0;
	}

	@Override
	public int getOriTopMargin() {
		return 0;
	}

	@Override
	public void loadUrl( String url) {
		// After destroy, load requests are ignored silently rather than reaching a torn-down
		// WebView.
		if(destroyed)
			return;
		super.loadUrl(url);
	}

	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void destroy() {
		// The flag is set before super.destroy so that any loadUrl reached during or after
		// teardown returns early.
		destroyed = true;
		super.destroy();
	}
}
