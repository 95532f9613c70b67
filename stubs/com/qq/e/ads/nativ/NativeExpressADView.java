// Stand-in for the GDT ad SDK's NativeExpressADView (SDK not available): a plain view showing the
// ad's title and description; showing and clicks are logged (tag "AdStandIn") and reported.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final String slot;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String slot, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.slot = slot;
        this.listener = listener;
        TextView text = new TextView(context);
        text.setText("广告 " + slot + "\n广告位 " + slot + " 的模拟广告");
        addView(text);
        setOnClickListener(v -> {
            Log.i("AdStandIn", "click gdt express " + slot);
            listener.onADClicked(this);
        });
    }

    public AdData getBoundData() {
        return () -> "广告 " + slot;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("AdStandIn", "show gdt express " + slot);
        listener.onADExposure(this);
    }
}
