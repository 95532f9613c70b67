// Stands in for the maker's base library: NetworkUtils (state of the active network).
package lib.core.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lib.core.base.CoreLib;

public class NetworkUtils {
    private static NetworkInfo active(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return active(ctx) != null;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(CoreLib.getContext());
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = active(CoreLib.getContext());
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifi(Context ctx) {
        NetworkInfo info = active(ctx);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi() {
        return isWifi(CoreLib.getContext());
    }

    /** "wifi", the mobile subtype name (e.g. "LTE"), or "none". */
    public static String getNetworkType(Context ctx) {
        NetworkInfo info = active(ctx);
        return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }
}
