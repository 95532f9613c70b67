package com.melnodex.video.data;

/**
 * A play-history row: the bean, the title shown and when it was played.
 */
public class HistoryItem {
    private final CommonBean bean;
    private final String name;
    private final long playedTime;

    public HistoryItem(CommonBean bean, String name, long playedTime) {
        this.bean = bean;
        this.name = name;
        this.playedTime = playedTime;
    }

    public CommonBean getBean() {
        return bean;
    }

    public String getName() {
        return name;
    }
}
