/*
 * Starts other apps' activities from static helpers. install shares a local apk through this app's
 * FileProvider, with package name plus ".fileprovider" as the authority, and opens it as a package
 * archive from the application context. open views any URL from the given context.
 */
package com.melnodex.duoduocartoon.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.melnodex.duoduocartoon.MyApplication;

import java.io.File;

public class ActivityLauncher {

    /** Hands the downloaded apk to the package installer. */
    public static void install(String apkPath) {
        Context context = MyApplication.AppContext;
        // getUriForFile throws IllegalArgumentException when the file is not under a root the
        // provider declares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the application context is not an activity.
        // READ_URI_PERMISSION lets the receiving installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void open(Context context, String url) {
        // No app that can handle the URL means ActivityNotFoundException, which is not caught
        // here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
