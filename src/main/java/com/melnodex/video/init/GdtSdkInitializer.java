package com.melnodex.video.init;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.qq.e.comm.managers.GDTADManager;

/** Starts the GDT ad SDK; runs only after consent. */
public class GdtSdkInitializer {
    public static void init() {
        GDTADManager.getInstance().initWith(MyApplication.AppContext, AppConfig.APP_ID_CONF.getGdtAppId());
    }
}
