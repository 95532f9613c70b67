// Stand-in for the GDT ad SDK's NativeUnifiedAD (SDK not available): each load answers once on the
// main thread, with one ad built from the slot id, or onNoAD when the slot id contains "nofill".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (String.valueOf(posId).contains("nofill")) {
                listener.onNoAD(new AdError(5004, "no ad"));
            } else {
                listener.onADLoaded(Collections.singletonList(new NativeUnifiedADData(posId)));
            }
        });
    }
}
