// Stands in for the maker's base library: StorageUtils (external storage state and free space in MB).
package lib.common.core.util;

import android.os.Environment;

public class StorageUtils {
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }
}
