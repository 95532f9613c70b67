/*
 * Settings screen for video time limits: it shows the play limit, sleep time, wake time and sleep
 * switch read from the SleepTimer singleton, and opens dialogs to change them. The dialogs write
 * to SleepTimer and post TimerEvent messages. This activity registers with EventBus in onCreate
 * and unregisters in onDestroy, and its main-thread subscribers reread SleepTimer to refresh the
 * matching label. The sleep and wake rows open their dialogs only while sleep is enabled.
 */
package com.melnodex.duoduocartoon.business.time;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.event.TimerEvent;
import com.melnodex.duoduocartoon.utils.timer.SleepTimer;
import com.melnodex.video.util.StatisticsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuVideoTimeActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton openSleepToggle;
    private TextView sleepTimeView;
    private TextView wakeTimeView;
    private TextView eachTimeView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.v_each_time:
                // The dialog posts MinutesChange after each pick, which onMsgMinutesChange uses to
                // refresh the label.
                EachTimeDialog eachTimeDialog = new EachTimeDialog(this);
                eachTimeDialog.show();
                break;
            case R.id.v_open_sleep:
                // Tapping the row flips the toggle, which fires the checked-change listener set in
                // initViews, so the row and the button have the same effect.
                openSleepToggle.toggle();
                break;
            case R.id.v_wake_time:
                // While sleep is disabled, tapping this row does nothing.
                if (SleepTimer.getInstance().isSleepEnabled()) {
                    // false selects the wake options; that dialog posts WakeChange after a pick.
                    SleepWakeTimeDialog wakeDialog = new SleepWakeTimeDialog(this, false);
                    wakeDialog.show();
                }
                break;
            case R.id.v_sleep_time:
                if (SleepTimer.getInstance().isSleepEnabled()) {
                    SleepWakeTimeDialog sleepDialog = new SleepWakeTimeDialog(this, true);
                    sleepDialog.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_video_time_frg);
        initViews();
        // Registration comes after initViews, so the label fields the subscribers write to are
        // already set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgWakeChange(TimerEvent.WakeChange msg) {
        wakeTimeView.setText(SleepTimer.getInstance().getWakeLimit().toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgSleepChange(TimerEvent.SleepChange msg) {
        sleepTimeView.setText(SleepTimer.getInstance().getSleepLimit().toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgMinutesChange(TimerEvent.MinutesChange msg) {
        eachTimeView.setText(SleepTimer.getInstance().getPlayLimitText());
    }

    protected void initViews() {

        this.findViewById(R.id.v_each_time).setOnClickListener(this);
        this.findViewById(R.id.v_open_sleep).setOnClickListener(this);
        this.findViewById(R.id.v_sleep_time).setOnClickListener(this);
        this.findViewById(R.id.v_wake_time).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        openSleepToggle = (ToggleButton) findViewById(R.id.bt_open_sleep);
        sleepTimeView = (TextView) findViewById(R.id.tv_sleep_time);
        wakeTimeView = (TextView) findViewById(R.id.tv_wake_time);
        eachTimeView = (TextView) findViewById(R.id.tv_each_time);
        // Labels are filled once from SleepTimer here; later changes arrive only through the event
        // subscribers.
        sleepTimeView.setText(SleepTimer.getInstance().getSleepLimit().toString());
        wakeTimeView.setText(SleepTimer.getInstance().getWakeLimit().toString());
        eachTimeView.setText(SleepTimer.getInstance().getPlayLimitText());
        // setChecked runs before the listener is attached, so showing the stored state neither
        // reports a statistics event nor writes back to SleepTimer.
        openSleepToggle.setChecked(SleepTimer.getInstance().isSleepEnabled());
        openSleepToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatisticsHelper.reportEventSafe("video_timer_sleep", isChecked ? "open" : "close");
                SleepTimer.getInstance().setSleepEnabled(isChecked);
            }
        });
    }

}
