// Stands in for the maker's base library: EventLog (records an event tag to the log).
package lib.core.ext.event;

import android.util.Log;

public class EventLog {
    public static void record(String tag) {
        Log.i("EventLog", String.valueOf(tag));
    }
}
