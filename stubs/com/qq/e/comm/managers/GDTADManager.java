// Stands in for the GDT (Tencent ads) SDK: GDTADManager, the SDK's one-time init; records it to the log only.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        Log.d("GDTADManager", "init " + appId);
        return true;
    }
}
