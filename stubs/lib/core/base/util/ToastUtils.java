// Stands in for the maker's base library: ToastUtils (short toast, shown on the main thread).
package lib.core.base.util;

import android.widget.Toast;

import lib.core.base.CoreLib;

public class ToastUtils {
    public static void show(final String msg) {
        CoreLib.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreLib.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
