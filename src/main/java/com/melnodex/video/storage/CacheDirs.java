/*
 * Maps numeric directory IDs to absolute paths under the app's external files directory, creating
 * each directory when it is asked for. Most paths hang off appDir, which starts as a
 * "MelnoDexCartoon" folder and can be moved by chooseAppDir to a numbered sibling carrying a
 * ".sig" marker file; getDir reads appDir on every call, so paths taken before chooseAppDir
 * succeeds point at the default folder. The SD card path is looked up from Environment and cached
 * in mSdcardPath, and listStorageVolumes gathers storage roots from environment variables.
 */
package com.melnodex.video.storage;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import base.common.android.io.FileUtils;
import base.lib.app.file.PathUtils;
import base.core.common.func.Filter;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.video.DuoVideoLib;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 文件缓存或人工下载的RootID
 */
public class CacheDirs {

    /**
     * IDs accepted by getDir; every value here is distinct, and an ID not listed makes getDir
     * return an empty string.
     */
    public static final int DIR_ROOT = 0;
    public static final int DIR_HTTPCACHE = 11;
    public static final int DIR_ALI_PLAYER = 23;

    /**
     * Resolves to the same folder as KWDIR_CACHE.
     */
    public static final int DIR_MVCACHE = 13;

    public static final int KWDIR_HOME = 1;

    public static final int KWDIR_CACHE = 3;
    public static final int KWDIR_PLAYLISTS = 5;
    public static final int KWDIR_PLAYCACHE = 7;
    public static final int KWDIR_CODECS = 6;
    public static final int KWDIR_CRASH = 8;
    public static final int KWDIR_AD = 9;
    public static final int DIR_LOG = 10;

    public static final int KWDIR_LYRIC = 4;

    public static final int DIR_TEMP = 17; // 放置一些临时内容
    public static final int DIR_DOWNLOAD = 2; // 下载文件目录
    public static final int DIR_RECORDINGS = 16;

    public final static int DIR_SD_CARD = 15;

    public static final int DIR_GAME = 12; // 游戏目录
    public static final int DIR_GAME_DOWNLOAD = 14; // 游戏下载目录
    public static final int DIR_IMG_CACHE = 18;
    public static final int DIR_ACTIVE = 19; // 激活记录

    public static final int DIR_GAME_SERVER = 21; // 服务器返回的游戏
    public static final int DIR_GAME_DOWNLOAD_SERVER = 22; // 游戏下载目录

    /**
     * Read once at class load; DIR_ROOT and DIR_ACTIVE use it directly, so chooseAppDir does not
     * move them.
     */
    private final static String rootDir = MyApplication.AppContext.getExternalFilesDir(null).getAbsolutePath();

    private static String appDir = PathUtils.join(rootDir,"MelnoDexCartoon");

    private static final Pattern slashPattern = Pattern.compile("/");

    /**
     * Used as the marker file's whole name inside each candidate folder, not as a suffix.
     */
    private static String sigSuffix = ".sig";
    /**
     * Tries appDir itself, then appDir with 1 to 4 appended, e.g. ".../MelnoDexCartoon",
     * ".../MelnoDexCartoon1" up to ".../MelnoDexCartoon4". Candidates come from the current appDir, so
     * they differ once chooseAppDir has changed it.
     */
    private static String findWritableDir(Filter<String> checker) {
        for (int i = 0; i < 5; ++i) {
            String dir = appDir + (i > 0 ? String.valueOf(i) : "");
            // A null checker accepts nothing, so the method then returns null.
            if (null != checker && checker.accept(dir))
                return dir;
        }
        return null;
    }

    public static String getDir(int rootID) {
        String root;
        switch (rootID) {
            case DIR_ROOT:
                root = rootDir;
                break;
            case KWDIR_HOME:
                root = appDir;
                break;
            case KWDIR_CACHE:
                root = PathUtils.join(appDir, "cache");
                break;
            case KWDIR_PLAYLISTS:
                root = PathUtils.join(appDir, DuoVideoLib.PACKAGE_NAME, "playlists");
                break;
            case KWDIR_CODECS:
                root = PathUtils.join(appDir, "codecs");
                break;
            case KWDIR_PLAYCACHE:
                root = PathUtils.join(appDir, "playcache");
                break;
            case KWDIR_AD:
                root = PathUtils.join(appDir, "ad");
                break;
            case KWDIR_CRASH:
                root = PathUtils.join(appDir, "crash");
                break;
            case KWDIR_LYRIC:
                root = PathUtils.join(appDir, "lyrics");
                break;
            case DIR_HTTPCACHE:
                root = PathUtils.join(appDir, DuoVideoLib.PACKAGE_NAME, "xml");
                break;
            case DIR_MVCACHE:
                root = PathUtils.join(appDir, "cache");
                break;
            case DIR_LOG:
                root = PathUtils.join(appDir, DuoVideoLib.PACKAGE_NAME, "log");
                break;
            case DIR_GAME:
                root = PathUtils.join(appDir, "gamesv3");
                break;
            case DIR_DOWNLOAD:
                root = PathUtils.join(appDir, "download");
                break;
            case DIR_GAME_DOWNLOAD:
                root = PathUtils.join(appDir, "gamesv3", "download");
                break;
            case DIR_SD_CARD:
                // May be null when no storage is mounted; the null then passes through the checks
                // below.
                root = resolveSdcardPath();
                break;
            case DIR_RECORDINGS:
                root = PathUtils.join(appDir, "recordings");
                break;
            case DIR_TEMP:
                root = PathUtils.join(appDir, "temp");
                break;
            case DIR_IMG_CACHE:
                root = PathUtils.join(appDir, "cache", "img");
                break;
            case DIR_ACTIVE:
                // Sits under rootDir in a separate "MelnoDexGame" tree rather than under appDir.
                root = PathUtils.join(rootDir, "MelnoDexGame", "active");
                break;
            case DIR_GAME_SERVER:
                root = PathUtils.join(appDir, "gamesServer");
                break;
            case DIR_GAME_DOWNLOAD_SERVER:
                root = PathUtils.join(appDir, "gamesServer", "download");
                break;
            case DIR_ALI_PLAYER:
                root = PathUtils.join(appDir, "alicache");
                break;
            default:
                root = "";
                break;
        }
        // Adds a trailing separator so callers can append file names directly; the empty root from
        // an unknown ID stays empty.
        if (!TextUtils.isEmpty(root)) {
            String sep = File.separator;
            if (!root.endsWith(sep)) {
                root += sep;
            }
        }
        // The SD card path is null while no storage is mounted
        if (root != null) {
            File dirFile = new File(root);
            if (!dirFile.exists()) {
                // The mkdirs result is not checked, so the path is returned whether or not
                // creation succeeds.
                dirFile.mkdirs();
            }
        }
        return root;
    }


    /**
     * Removes every occurrence of rootDir, e.g. rootDir + "/MelnoDexCartoon/cache/" becomes
     * "/MelnoDexCartoon/cache/". Paths outside rootDir, such as the SD card, come back absolute.
     */
    public static String getRelativeDir(int rootID) {
        String absolutePath = getDir(rootID);
        // Null or empty paths pass through unchanged.
        if (!StringUtils.isEmpty(absolutePath)) {
            return absolutePath.replace(rootDir, "");
        }
        return absolutePath;
    }

    /**
     * Public and kept for the process once set; while null, resolveSdcardPath looks it up again.
     */
    public static String mSdcardPath;

    private static String resolveSdcardPath() {
        // Resolves only while the value is unset and storage is mounted; an unmounted card leaves
        // it null, so the next call retries.
        if (mSdcardPath == null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null) {
                mSdcardPath = sdcardDir.toString();
            }
        }
        return mSdcardPath;
    }

    /**
     * 拿到该设备上所有存储设备
     */
    public static String[] listStorageVolumes() {
        // A set, so the same path from two sources is listed once and the array order is
        // unspecified.
        Set<String> volumes = new HashSet<String>();

        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                volumes.add("/storage/sdcard0");
            } else {
                volumes.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            // Before API 17 the user ID is left empty and the target is used bare.
            if (Build.VERSION.SDK_INT < 17) {
                rawUserId = "";
            } else {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = slashPattern.split(path);
                // E.g. "/storage/emulated/0" gives the last segment "0", which parses as a number,
                // so the volume becomes EMULATED_STORAGE_TARGET + "/0"; a non-numeric last segment
                // leaves the target bare.
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // Used only as a numeric test; the parsed value is discarded.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                volumes.add(rawEmulatedStorageTarget);
            } else {
                volumes.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(volumes, rawSecondaryStorages);
        }
        // Never empty, since one primary path is always added above.
        return volumes.toArray(new String[volumes.size()]);
    }


    /**
     * Returns true once appDir points at a usable folder, making three passes over the same five
     * candidates with looser tests each time, and false if none passes. E.g. if only
     * ".../MelnoDexCartoon2" holds a marker, the first pass picks it even though the plain folder
     * also exists.
     */
    public static boolean chooseAppDir() {
        String dir = findWritableDir(new Filter<String>() {
            @Override
            public boolean accept(String dir) {
                File file = new File(dir);
                File sig = new File(dir, sigSuffix);
                // The first pass wants an existing, writable directory whose marker file already
                // exists.
                return file.exists() && file.isDirectory() && file.canWrite() && sig.exists();
            }
        });
        if (null != dir) {
            appDir = dir;
            return true;
        }

        dir = findWritableDir(new Filter<String>() {
            @Override
            public boolean accept(String dir) {
                File file = new File(dir);
                if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
                    return false;
                }
                // Same directory checks, but the marker is tested through FileUtils.isFileAtLeast
                // with a minimum size of 0.
                return FileUtils.isFileAtLeast(PathUtils.join(dir, sigSuffix), 0L);
            }
        });
        if(null != dir){
            appDir = dir;
            return true;
        }

        // The last pass creates missing candidates and drops the directory and writability checks,
        // and it creates the marker.
        dir = findWritableDir(new Filter<String>() {
            @Override
            public boolean accept(String dir) {
                File file = new File(dir);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        return false;
                    }
                }
                // Leaving the marker behind lets a later first pass accept this folder.
                FileUtils.createFile(PathUtils.join(dir, sigSuffix), 0L);
                return FileUtils.isFileAtLeast(PathUtils.join(dir, sigSuffix), 0L);
            }
        });
        if (null != dir) {
            appDir = dir;
            return true;
        }
        // appDir is left unchanged when every pass fails.
        return false;
    }
}
