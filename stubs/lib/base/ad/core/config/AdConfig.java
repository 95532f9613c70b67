// Stands in for the maker's base library: the ad library's AdConfig switch (the app's own AD_ENABLE decides).
package lib.base.ad.core.config;

public class AdConfig {
    public static boolean isAdEnabled() {
        return true;
    }
}
