/*
 * Shows a side dialog for picking either a bedtime or a wake-up time from fixed ClockTime options,
 * chosen by the isSleep flag passed at construction. Picking a row stores it in the SleepTimer
 * singleton, redraws the list so the check mark follows the stored value, posts a SleepChange or
 * WakeChange event for the settings screen, and reports the pick. The adapter reads the stored
 * time from SleepTimer on every bind.
 */
package com.melnodex.duoduocartoon.business.time;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.event.TimerEvent;
import com.melnodex.duoduocartoon.utils.timer.ClockTime;
import com.melnodex.duoduocartoon.utils.timer.SleepTimer;
import com.melnodex.video.util.StatisticsHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepWakeTimeDialog extends VideoSleepTimeDialog {

    private TextView titleView;
    private SleepWakeAdapter adapter;
    /**
     * Fixed for the dialog's life; it picks the title, the option list, the SleepTimer value that
     * is written and read, and the event that is posted.
     */
    private boolean isSleep;

    public SleepWakeTimeDialog(@NonNull Context context, boolean isSleep) {
        super(context);
        this.isSleep = isSleep;
    }

    /**
     * Options for the sleep mode, in display order.
     */
    private List<ClockTime> sleepOptions() {
        List<ClockTime> options = new ArrayList<>();
        options.add(ClockTime.Video20);
        options.add(ClockTime.Video20H);
        options.add(ClockTime.Video21);
        options.add(ClockTime.Video21H);
        options.add(ClockTime.Video22);
        options.add(ClockTime.Video22H);
        options.add(ClockTime.Video23);
        options.add(ClockTime.Video24);
        return options;
    }

    /**
     * Options for the wake mode, in display order.
     */
    private List<ClockTime> wakeOptions() {
        List<ClockTime> options = new ArrayList<>();
        options.add(ClockTime.Video5);
        options.add(ClockTime.Video6);
        options.add(ClockTime.Video6H);
        options.add(ClockTime.Video7);
        options.add(ClockTime.Video7H);
        options.add(ClockTime.Video8);
        options.add(ClockTime.Video8H);
        options.add(ClockTime.Video9);
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(this.getContext().getResources().getString(isSleep ? R.string.select_sleep_time : R.string.select_wake_time));
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        adapter = new SleepWakeAdapter(isSleep ? sleepOptions() : wakeOptions());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's adapter parameter shadows the field, so the field is reached
                // through SleepWakeTimeDialog.this.
                ClockTime post = (ClockTime) SleepWakeTimeDialog.this.adapter.getItem(position);
                // The second argument is the negation of isSleep, so it is true when a wake time
                // is being set.
                SleepTimer.getInstance().setLimit(post, !isSleep);
                SleepWakeTimeDialog.this.adapter.notifyDataSetChanged();
                // The event type matches the mode, so only the matching label on the settings
                // screen is refreshed.
                EventBus.getDefault().post(isSleep ? new TimerEvent.SleepChange() : new TimerEvent.WakeChange());
                Map<String, String> map = new HashMap<>();
                map.put(isSleep ? "sleep" : "wake", post.toString());
                StatisticsHelper.reportEventWithMap("global_video_timer", map);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    class SleepWakeAdapter extends BaseQuickAdapter<ClockTime, BaseViewHolder> {

        public SleepWakeAdapter(@Nullable List<ClockTime> data) {
            super(R.layout.item_video_sleep_time, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ClockTime item) {
            helper.setText(R.id.tv_time, item.toString());
            // The comparison is by reference, so a row is marked only when SleepTimer returns the
            // same ClockTime instance as that option.
            if (isSleep) {
                helper.setVisible(R.id.iv_choosed, SleepTimer.getInstance().getSleepLimit() == item);
            } else {
                helper.setVisible(R.id.iv_choosed, SleepTimer.getInstance().getWakeLimit() == item);
            }
        }
    }
}
