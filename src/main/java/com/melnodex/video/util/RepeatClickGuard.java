/*
 * Rejects repeat clicks on the same tag within an interval. It records, per tag hash, the time of
 * the last accepted click. A rejected click does not update that time, so the interval always
 * counts from the last accepted click.
 */
package com.melnodex.video.util;

import java.util.Dictionary;
import java.util.Hashtable;

public class RepeatClickGuard {
    private static long MIN_CLICK_INTERVAL = 500;
    // last click time in ms, keyed by the hash code of the click tag
    private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<Integer, Long>();

    public static Boolean allowClick(String param) {
        return allowClick(param, MIN_CLICK_INTERVAL);
    }

    /**
     * With the 500 ms default, clicks at 0, 300 and 600 ms give true, false and true, because 600
     * - 0 >= 500. Tags whose hashCode is equal share one slot, and a null param throws a
     * NullPointerException from hashCode.
     */
    public static Boolean allowClick(String param, long interval) {
        int sp = param.hashCode();
        long cTime = System.currentTimeMillis();
        if (lastClickTimes.get(sp) != null) {
            long lTime = lastClickTimes.get(sp);
            if ((cTime - lTime) < interval) {
                return false;
            }
            lastClickTimes.put(sp, cTime);
        } else {
            lastClickTimes.put(sp, cTime);
        }
        return true;
    }

}
