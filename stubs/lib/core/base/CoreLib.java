// Stands in for the maker's base library: CoreLib (app context and main thread for the other helpers).
package lib.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CoreLib {
    private static Context context;
    private static MainThreadProvider provider;

    public static void init(Context ctx, MainThreadProvider p) {
        context = ctx.getApplicationContext();
        provider = p;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        Handler h = provider == null ? null : provider.getMainHandler();
        return h != null ? h : new Handler(Looper.getMainLooper());
    }
}
