/*
 * Screen for sending user feedback, opening the policy and agreement pages, and a hidden tap
 * sequence. Feedback is first checked for a network and non-empty text. It is then packed with
 * device and app details into a JSON string and handed to sendLog, which posts it on a background
 * task. The activity toasts and closes without waiting for the upload. Five taps on the monkey
 * image, each less than a second apart, turn on AppConfig's override flag and make ApiUrls append
 * the user id.
 */
package com.melnodex.duoduocartoon.business.feedback;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.core.base.util.ToastUtils;
import lib.common.core.task.TaskExecutor;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.base.CommonWebActivity;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.request.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    public static final String TAG = "FeedbackActivity";
    /**
     * Both page addresses are also opened from SettingsActivity.
     */
    public static final String PRIVACY_POLICY_URL = "http://www.kidsapp.example/baby/private_policy/cartoon.html";
    public static final String PRIVACY_AGREEMENT_URL = "http://cdn.kidsapp.example/bb/private_policy/cartoon_user_protocol.html";
    private EditText suggestionEdit;
    private EditText contactEdit;
    /**
     * Number of taps in the current quick run; reset to 1 whenever the gap since the last tap
     * reaches one second.
     */
    private int monkeyClickCount = 0;
    /**
     * Wall-clock time of the previous counted tap, in milliseconds.
     */
    private long lastMonkeyClickTime = 0L;

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout.
     */
    private void initViews() {
        TextView submitView = (TextView) findViewById(R.id.feedback_submit);
        suggestionEdit = (EditText) findViewById(R.id.feedback_suggestion_edit);
        contactEdit = (EditText) findViewById(R.id.feedback_connect_edit);
        ImageView backView = (ImageView) findViewById(R.id.feedback_back);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView privatePolicyTv = (TextView) findViewById(R.id.feedback_privaty_policy);
        // setFlags replaces the paint's flags with only the underline flag, which is why
        // anti-aliasing is turned back on in the next line.
        privatePolicyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privatePolicyTv.getPaint().setAntiAlias(true);
        privatePolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(PRIVACY_POLICY_URL);
            }
        });

        TextView userAgreementTv = (TextView) findViewById(R.id.feedback_user_agreement);
        userAgreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementTv.getPaint().setAntiAlias(true);
        userAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(PRIVACY_AGREEMENT_URL);
            }
        });

        findViewById(R.id.iv_monkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 间隔不足一秒连续点击五次时打开隐藏开关
                if (monkeyClickCount == 0) {
                    monkeyClickCount = 1;
                    lastMonkeyClickTime = System.currentTimeMillis();
                } else {
                    long now = System.currentTimeMillis();
                    // Example: taps at 0, 400, 900, 1500 and 1900 ms count 1, 2, 3, 4 and 5,
                    // opening the switch on the fifth. A next tap at 3000 ms would instead restart
                    // the count at 1.
                    if (now - lastMonkeyClickTime < 1000) {
                        monkeyClickCount++;
                        lastMonkeyClickTime = now;
                        // Acts only on reaching exactly five. Further quick taps keep counting
                        // without repeating the action, because the count is not reset here.
                        if (monkeyClickCount == 5) {
                            AppConfig.getInstance().setOverrideEnabled(true);
                            ApiUrls.setAppendUserId(true);
                            ToastUtils.show("已开启");
                        }
                    } else {
                        monkeyClickCount = 1;
                        lastMonkeyClickTime = now;
                    }
                }
            }
        });
    }

    /**
     * Static so other code can post log events too. Builds fixed app parameters plus the given act
     * and data, then sends a POST from a NORMAL-priority TaskExecutor task so the caller's thread
     * does not block. Failures are only printed.
     */
    public static void sendLog(final String act, final String data) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", "207");
        params.put("pl", "ar");
        params.put("sex", "");
        params.put("ver", DuoVideoLib.VERSION_NAME);
        params.put("uid", DuoVideoLib.DEVICE_ID);
        params.put("act", act);
        params.put("data", data);
        Logger.debug(TAG, params.toString());
        TaskExecutor.execute(TaskExecutor.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new DefaultRequestFactory()
                                    .newPostRequest().setUrl("http://log.kidslog.example/logs/log.php").setParams(params).executeForString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void submitFeedback() {
        // Checked first so that no JSON is built while offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("当前网络不可用，请稍后重试。");
            return;
        }
        String fb = suggestionEdit.getText().toString();
        if (StringUtils.isEmpty(fb)) {
            showToast("请输入反馈内容");
            return;
        }
        // The contact field is optional and may be empty.
        String connect = contactEdit.getText().toString();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", 207);
            jsonObject.put("SVer", DuoVideoLib.VERSION_NAME);
            jsonObject.put("Ver", 3060);
            jsonObject.put("OSVer", Build.VERSION.RELEASE);
            jsonObject.put("Network", NetworkUtils.getNetworkType(FeedbackActivity.this));
            jsonObject.put("Device", Build.MODEL);
            jsonObject.put("YYS", NetworkUtils.getNetworkType(FeedbackActivity.this));
            jsonObject.put("Brand", android.os.Build.BRAND);
            jsonObject.put("Msg", fb);
            jsonObject.put("Contact", connect);
            jsonObject.put("Uid", DuoVideoLib.DEVICE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info(TAG, jsonObject.toString());
        // Uses act "fb"; the call returns as soon as the task is queued.
        sendLog("fb", jsonObject.toString());
        showToast("反馈成功");
        // The Handler binds to the current thread's looper, which is the main thread in this click
        // path. finish runs 100 ms after the toast is queued.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Passes the address under the extra key "url".
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    /**
     * Pauses and resumes the analytics session in step with the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
