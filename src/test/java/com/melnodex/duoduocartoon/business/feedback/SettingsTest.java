/*
 * Checks the settings and feedback screens against ContentServer: the personal-recommendation
 * toggle, which changes and is stored only when the server accepts it; feedback, which is posted
 * as a log request and refused when empty; and the web page opened with the privacy policy URL.
 */
package com.melnodex.duoduocartoon.business.feedback;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.CommonWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import base.core.common.prefs.SpHelper;
import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void personalRecIsKeptOnlyWhenTheServerSaysOk() throws Exception {
        driver.start(new Intent(AppDriver.app(), SettingsActivity.class));
        ToggleButton toggle = driver.top().findViewById(R.id.rec_tbtn);
        assertTrue(toggle.isChecked());
        driver.tap("v_rec");
        driver.run(2000);
        assertFalse(toggle.isChecked());
        assertFalse(SpHelper.getBoolean("key_personal_rec", true));

        // With the server stopped, the next tap fails: the toggle and the stored flag stay false,
        // and the toast reads "设置失败". The server is started again only after the 2 s run, so the
        // request has already failed.
        server.stop();
        driver.tap("v_rec");
        driver.run(2000);
        server = ContentServer.start(80);
        assertFalse(toggle.isChecked());
        assertFalse(SpHelper.getBoolean("key_personal_rec", true));
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackPostsTheTextAndRefusesAnEmptyOne() {
        driver.start(new Intent(AppDriver.app(), FeedbackActivity.class));
        // Submitting an empty box shows "请输入反馈内容" and keeps the screen open.
        driver.tap("feedback_submit");
        driver.run(500);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(driver.top().isFinishing());

        ((EditText) driver.top().findViewById(R.id.feedback_suggestion_edit)).setText("More trains");
        FeedbackActivity feedback = (FeedbackActivity) driver.top();
        driver.tap("feedback_submit");
        driver.run(2000);
        assertTrue(feedback.isFinishing());
        assertEquals(1, server.logs().size());
        String log = server.logs().get(0);
        assertTrue(log, log.startsWith("POST log.kidslog.example/logs/log.php") && log.contains("act=fb")
                && log.contains("\"Msg\":\"More trains\""));
    }

    @Test
    public void webPageLoadsTheGivenUrl() {
        // The URL given in the "url" extra must be the last one loaded into the web view.
        driver.start(new Intent(AppDriver.app(), CommonWebActivity.class).putExtra("url", FeedbackActivity.PRIVACY_POLICY_URL));
        WebView web = driver.top().findViewById(R.id.web_view);
        assertEquals(FeedbackActivity.PRIVACY_POLICY_URL, shadowOf(web).getLastLoadedUrl());
    }
}
