/*
 * Full-screen screen shown when a timer runs out; the timer kind arrives as an int extra. onCreate
 * reads the kind, reports a "timer_end" statistic, wires the play and back views, and swaps the
 * hint text for sleep timers. A back press or the back view posts a MarkerEvent on the default
 * EventBus and closes the screen. The play view asks for a parent check first; once verified, it
 * starts the play limit and closes without posting.
 */
package com.melnodex.duoduocartoon.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.event.MarkerEvent;
import com.melnodex.duoduocartoon.utils.ParentDialog;
import com.melnodex.duoduocartoon.utils.WindowUtils;
import com.melnodex.duoduocartoon.utils.timer.PlayTimer;
import com.melnodex.duoduocartoon.utils.timer.SleepTimer;
import com.melnodex.video.util.StatisticsHelper;

public class TimerEndActivity extends Activity implements View.OnClickListener {
    public static final int TYPE_GLOBAL_MINUTES = 1;
    public static final int TYPE_GLOBAL_SLEEP = 2;

    @Deprecated
    public static final int TYPE_PLAY = 3;

    public static final String PARAM_TYPE = "PARAM_TYPE";

    /**
     * In onCreate this field takes the Intent's value, which is 0 when the extra is missing, not
     * TYPE_PLAY.
     */
    private int timerType = TYPE_PLAY;

    private void postEventAndFinish() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MarkerEvent());
        finish();
    }

    private void stopAfterParentCheck() {
        ParentDialog.show(this, new ParentDialog.Callback() {
            @Override
            public void onVerified() {
                // Only the sleep kind does extra work here, suspending the sleep limit; every kind
                // then starts the play limit and closes.
                if (timerType == TYPE_GLOBAL_MINUTES) {

                } else if (timerType == TYPE_GLOBAL_SLEEP) {
                    SleepTimer.getInstance().setLimitSuspended(true);
                } else if (timerType == TYPE_PLAY) {

                }
                PlayTimer.getInstance().startLimit();
                finish();
            }
        });
    }

    public static void start(Activity activity, int type) {
        final Intent intent = new Intent(activity, TimerEndActivity.class);
        intent.putExtra(PARAM_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        postEventAndFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_play:
                stopAfterParentCheck();
                break;
            case R.id.iv_back:
                postEventAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timer_end);
        if (getIntent() != null) {
            // With no PARAM_TYPE extra this becomes 0, which matches no constant and is reported
            // as "video" below.
            timerType = getIntent().getIntExtra(PARAM_TYPE, 0);
        }
        WindowUtils.setActivityNotchMode(this);
        String event = "";
        // For example, type 1 reports "minute", type 2 reports "sleep", and type 3 or 0 reports
        // "video".
        if (timerType == TYPE_GLOBAL_MINUTES) {
            event = "minute";
        } else if (timerType == TYPE_GLOBAL_SLEEP) {
            event = "sleep";
        } else {
            event = "video";
        }
        StatisticsHelper.reportEventSafe("timer_end", event);

        findViewById(R.id.v_play).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        if (timerType == TYPE_GLOBAL_SLEEP) {
            ((TextView) findViewById(R.id.tv_hint)).setText(getResources().getString(R.string.timer_end_hint_sleep));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so full-screen mode is applied again after
        // the user returns.
        WindowUtils.setActivityFullScreen(this);
    }
}
