/*
 * Builds an EventBus with the generated AppEventBusIndex and installs it as the default instance
 * that EventBus.getDefault() returns.
 */
package com.melnodex.duoduocartoon.event;

import com.melnodex.duoduocartoon.AppEventBusIndex;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {
    public static void postShowPlayEvent() {
        EventBus.builder().addIndex(new AppEventBusIndex()).installDefaultEventBus();
    }
}
