// Stands in for the maker's base library: StorageUtils (external storage state and free space in MB; play needs MIN_REMAIN_SIZE MB).
package lib.common.core.util;

import android.os.Environment;

public class StorageUtils {
    public static final int MIN_REMAIN_SIZE = 100;

    public static boolean hasEnoughSpace() {
        return getFreeSpace() >= MIN_REMAIN_SIZE;
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }
}
