/*
 * Reads the app's first-install and last-update times from PackageManager and treats equal values
 * as a first run after a fresh install, since an update changes only the second; the answer is
 * cached once in a static flag. It also tells whether the current process is the main one.
 * MyApplication.AppContext must be set before this class loads, because the flag is computed
 * during static initialization.
 */
package com.melnodex.duoduocartoon.utils;

import android.text.TextUtils;

import com.melnodex.duoduocartoon.MyApplication;

import base.core.app.log.Logger;
import lib.common.utils.process.ProcessUtils;

import java.util.Date;

public class InstallTimeUtils {

    public static final String TAG_MOVE_FILE = "TAG_MOVE_FILE";

    /**
     * 是否是首次安装后启动，true 是首次安装，false 不是首次安装
     */
    public static boolean IS_FIRST_INSTALL = getFirstInstallTime() == getLastUpdateTime();

    /**
     * 获取第一次安装的时间
     */
    public static long getFirstInstallTime() {
        //获取包名
        String pkName = MyApplication.AppContext.getPackageName();
        // Stays 0 if the lookup throws, so a failure logs the epoch date; if both lookups fail,
        // both return 0 and the first-install flag reads true.
        long firstInstallTime = 0;
        try {
            firstInstallTime = MyApplication.AppContext.getPackageManager().getPackageInfo(pkName, 0).firstInstallTime;

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("TAG", "第一次安装的时间: " + new Date(firstInstallTime));
        return firstInstallTime;
    }

    /**
     * 获得上一次更新安装的时间
     */
    public static long getLastUpdateTime() {
        //获取包名
        String pkName = MyApplication.AppContext.getPackageName();
        long lastUpdateTime = 0;
        try {
            lastUpdateTime = MyApplication.AppContext.getPackageManager().getPackageInfo(pkName, 0).lastUpdateTime;

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("TAG", "上一次安装的时间: " + new Date(lastUpdateTime));
        return lastUpdateTime;
    }

    /**
     *
     * @return 是否是首次安装后启动，true 是首次安装，false 不是首次安装
     */
    public static boolean isFirstInstall() {
        return IS_FIRST_INSTALL;
    }

    /**
     * 判断是否当前进程 是否主进程
     */
    public static boolean isMainProcess() {
        // Android names the default process after the package and gives extra processes a suffix,
        // so only the main process matches.
        return TextUtils.equals(ProcessUtils.getProcessName(MyApplication.AppContext), MyApplication.AppContext.getPackageName());
    }

}
