/*
 * Shows a side dialog of play limits from 0 to 60 minutes and applies the tapped one to the
 * SleepTimer singleton. A tap stores the row's minutes in SleepTimer, redraws the list so the
 * check mark follows the stored value, posts a MinutesChange event for listeners such as the
 * settings screen, and then resets or restarts PlayTimer. The adapter keeps no selection of its
 * own and reads the current limit from SleepTimer on every bind.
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
import com.melnodex.duoduocartoon.utils.timer.PlayTimer;
import com.melnodex.duoduocartoon.utils.timer.SleepTimer;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.util.StatisticsHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EachTimeDialog extends VideoSleepTimeDialog {

    public EachTimeDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Rows in display order; the first row carries 0, which the click handler answers by resetting
     * PlayTimer instead of setting up a limit.
     */
    private List<TimeItem> buildOptions() {
        List<TimeItem> options = new ArrayList<>();
        options.add(new TimeItem(DuoVideoLib.getString(R.string.limit_minutes_0), 0));
        options.add(new TimeItem("10分钟", 10));
        options.add(new TimeItem("20分钟", 20));
        options.add(new TimeItem("30分钟", 30));
        options.add(new TimeItem("40分钟", 40));
        options.add(new TimeItem("50分钟", 50));
        options.add(new TimeItem("60分钟", 60));
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.tv_title);
        title.setText(this.getContext().getResources().getString(R.string.vtime_each_time_hint));
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        final EachTimeAdapter timeAdapter = new EachTimeAdapter(buildOptions());
        // bindToRecyclerView attaches the adapter to the list, so no separate setAdapter call is
        // needed.
        timeAdapter.bindToRecyclerView(recyclerView);
        timeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TimeItem post = timeAdapter.getItem(position);
                // The limit is stored before the redraw and the event, because convert and the
                // event's listeners both read it back from SleepTimer.
                SleepTimer.getInstance().setPlayLimit(post.getMinutes());
                timeAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new TimerEvent.MinutesChange());
                if(post.minutes==0){
                    PlayTimer.getInstance().reset();
                }else {
                    PlayTimer.getInstance().setupLimit();
                }
                // The label, not the minute count, is reported under the limit key.
                Map<String, String> map = new HashMap<>();
                map.put("limit", post.title);
                StatisticsHelper.reportEventWithMap("global_video_timer", map);
            }
        });
    }

    class EachTimeAdapter extends BaseQuickAdapter<TimeItem, BaseViewHolder> {

        public EachTimeAdapter(@Nullable List<TimeItem> data) {
            super(R.layout.item_video_sleep_time, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TimeItem item) {
            helper.setText(R.id.tv_time, item.getTitle());
            // Only a row whose minutes equal the stored play limit is marked; if the stored value
            // matches no row, none is marked.
            helper.setVisible(R.id.iv_choosed, item.getMinutes() == SleepTimer.getInstance().getPlayLimit());
        }
    }

    /**
     * Pairs a display label with a minute count: the count is stored, and the label is shown and
     * reported.
     */
    public static class TimeItem {
        private String title;
        private int minutes;

        public TimeItem(String title, int minutes) {
            this.title = title;
            this.minutes = minutes;
        }

        public String getTitle() {
            return title;
        }

        public int getMinutes() {
            return minutes;
        }
    }

}
