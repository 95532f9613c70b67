package com.melnodex.video.init;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.video.DuoVideoLib;
import com.umeng.commonsdk.UMConfigure;

/** Work deferred until the main page is up (consent given): the full analytics init. */
public class MainPageInitializer {
    public static void init() {
        UMConfigure.init(MyApplication.AppContext, MyApplication.UMENG_KEY, DuoVideoLib.UMENG_CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
