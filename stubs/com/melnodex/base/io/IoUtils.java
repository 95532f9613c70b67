// Stands in for the maker's base library: IoUtils.
package com.melnodex.base.io;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable... items) {
        for (Closeable c : items) {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    }
}
