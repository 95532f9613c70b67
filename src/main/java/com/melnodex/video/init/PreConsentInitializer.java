package com.melnodex.video.init;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.video.DuoVideoLib;
import com.umeng.commonsdk.UMConfigure;

/** Before consent, analytics is only pre-initialised: it collects nothing. */
public class PreConsentInitializer {
    public static void init() {
        UMConfigure.preInit(MyApplication.AppContext, MyApplication.UMENG_KEY, DuoVideoLib.UMENG_CHANNEL);
    }
}
