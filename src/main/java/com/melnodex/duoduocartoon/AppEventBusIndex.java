/*
 * Registers, for each listed screen or plugin class, which of its methods take which event types
 * and on which thread, so EventBus can read handlers from a table instead of searching the class.
 * The static block fills one map through putSubscriberInfo as the class loads. getSubscriberInfo
 * only reads that map afterwards.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.duoduocartoon.business.time.MenuVideoTimeActivity;
import com.melnodex.duoduocartoon.download.ui.DownloadManageActivity;
import com.melnodex.duoduocartoon.download.ui.DownloadingActivity;
import com.melnodex.duoduocartoon.event.BeanEvents;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.event.LoadingEvent;
import com.melnodex.duoduocartoon.event.MarkerEvent;
import com.melnodex.duoduocartoon.event.NoopEvent;
import com.melnodex.duoduocartoon.event.PlaceholderEvent;
import com.melnodex.duoduocartoon.event.TimerEvent;
import com.melnodex.duoduocartoon.event.TypedItems;
import com.melnodex.duoduocartoon.home.cartoon.CartoonFragment;
import com.melnodex.duoduocartoon.home.star.StarFragment;
import com.melnodex.duoduocartoon.mine.collection.DownloadTabFragment;
import com.melnodex.duoduocartoon.mine.collection.HistoryFragment;
import com.melnodex.video.player.DuoMvPlugin;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Maps each subscriber class to the EventBus subscriber methods it declares. */
public class AppEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. It is written only during static initialization and
     * never changed later, so reads after class loading see a complete map.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to also check this class's superclasses for handlers. Each
        // SubscriberMethodInfo names a handler method, the event type it accepts, and its thread
        // mode. MAIN delivers the event on the Android main thread.
        putSubscriberInfo(new SimpleSubscriberInfo(StarFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", BeanEvents.BeanEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(DownloadingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", DownloadEvent.class, ThreadMode.MAIN),
        }));

        // A class with several entries gets one call per matching event type; a NoopEvent reaches
        // only onPersonalRec.
        putSubscriberInfo(new SimpleSubscriberInfo(CartoonFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPersonalRec", NoopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", BeanEvents.BeanEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(HistoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", BeanEvents.BeanEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(DownloadManageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", DownloadEvent.class, ThreadMode.MAIN),
        }));

        // Each of the three TimerEvent subtypes goes to its own method, so one change type never
        // triggers another's handler.
        putSubscriberInfo(new SimpleSubscriberInfo(MenuVideoTimeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgMinutesChange", TimerEvent.MinutesChange.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgSleepChange", TimerEvent.SleepChange.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgWakeChange", TimerEvent.WakeChange.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(DuoMvPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimerMinutes", TypedItems.IndexedTypedItem.class, ThreadMode.MAIN),
        }));

        // Unlike the other entries, this handler uses POSTING, so it runs on whatever thread
        // posted the event. It has priority 0 and sticky set to true, so on registration it also
        // receives the last sticky PlaceholderEvent posted earlier.
        putSubscriberInfo(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetConfig", PlaceholderEvent.class, ThreadMode.POSTING, 0, true),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(DownloadTabFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", DownloadEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(VideoPlayActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", LoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerBack", MarkerEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        // A second entry for the same class would replace the first, so the last one added wins.
        SUBSCRIBER_INDEX.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup needs the exact class. For example, StarFragment.class yields its single
        // onMessageEvent entry, while a subclass of StarFragment yields null because it has no key
        // of its own.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // A null result means this index holds no entry for the class.
            return null;
        }
    }
}
