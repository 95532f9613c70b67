/*
 * Shows a web page whose address comes from the launching Intent's "url" extra. onCreate reads the
 * extra, sets the layout and calls initWebView. initWebView turns off file access and password
 * saving, attaches a thin progress bar and loads the page. onDestroy empties the WebView, detaches
 * it and destroys it.
 */
package com.melnodex.duoduocartoon.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.melnodex.duoduocartoon.R;
import com.melnodex.video.util.DensityUtils;

/**
 * 用来显示一些网页
 */

public class CommonWebActivity extends BaseActivity {
    private WebView webView;

    private static final String TAG = "CommonWebActivity";
    /**
     * Stays empty unless the Intent exists; if the Intent lacks a "url" extra, getStringExtra
     * yields null.
     */
    private String url = "";

    public static final int CODE = 24;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.web_view);
        // JavaScript is on, so the lines below keep pages and file URLs from reaching local files.
        webView.getSettings().setJavaScriptEnabled(true);

        // 设置设置的拦截
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setSavePassword(false);

        // 移除部分系统接口可以拦截被篡改部分接口
        if(Build.VERSION.SDK_INT < 19) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Runs before loadUrl so that the chrome client is in place for the first progress
        // reports.
        setupProgressBar();
        webView.loadUrl(url);
    }

    private void setupProgressBar() {
        try {
            // A horizontal bar with AbsoluteLayout params at x 0, y 0, full width and 2 dp high,
            // added as a child of the WebView over the page.
            final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            AbsoluteLayout.LayoutParams absParam = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 2), 0, 0);
            progressBar.setLayoutParams(absParam);
            progressBar.setProgressDrawable(getResources().getDrawable(R.color.colorPrimary));
            webView.addView(progressBar);
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged( WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar hides at 100 and reappears for any lower value, so a new page load
                    // shows it again.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public void onReceivedTitle( WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
        } catch (Exception e) {
            // Any failure while building the bar is printed and swallowed, and the page still
            // loads without the bar.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(null != intent){
            url = intent.getStringExtra("url");
        }
        setContentView(R.layout.activity_common_web);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is swapped for empty HTML and the history cleared before the view leaves
            // its parent and is destroyed. The field is nulled afterwards so this block runs only
            // once.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();

    }

    private void placeholder() {
    }
}
