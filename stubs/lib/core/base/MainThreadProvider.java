// Stands in for the maker's base library: main-thread provider handed to CoreLib.
package lib.core.base;

import android.os.Handler;

public interface MainThreadProvider {
    long getMainThreadId();

    Handler getMainHandler();
}
