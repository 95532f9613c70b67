// Stands in for the maker's base library: DeviceUtils.
package base.lib.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import lib.core.base.CoreLib;

public class DeviceUtils {
    /** The SIM's IMSI, or "" when unknown or not permitted. */
    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) CoreLib.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            return "";
        }
    }
}
