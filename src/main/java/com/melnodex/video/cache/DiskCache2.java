/*
 * Keeps cache entries as files in a directory per partition under a fixed root, naming each file
 * by the hashCode of its key. An in-memory map from that hash to an ExpiryTimer records each
 * entry's expiry. Removal happens in two steps: removeFile renames files to random .delay names,
 * and clearDelayFiles deletes them later. saveIndex writes the map into its own partition as
 * "hash*expiry" lines, and loadIndex reads them back. Because the map is keyed by hash alone, two
 * keys with the same hashCode share one expiry entry across partitions.
 */
package com.melnodex.video.cache;

import android.util.SparseArray;

import lib.common.core.text.StringUtils;
import base.common.util.time.ExpiryTimer;
import base.common.android.io.FileUtils;
import com.melnodex.video.storage.CacheDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

/**
 * 磁盘存储方案
 */

public class DiskCache2 {

    /**
     * Ends with a separator, so a partition name can be appended directly to form its directory.
     */
    private static String baseDir = CacheDirs.getDir(11) + File.separator;
    private static String DATA_SUFFIX = ".dat";
    private static String DELAY_SUFFIX = ".delay";
    private static String[] DATA_SUFFIXES = {DATA_SUFFIX};
    private static String[] DELAY_SUFFIXES = {DELAY_SUFFIX};
    private static String EXPIRE_FILE_NAME = "expireTime";
    private static String EXPIRE_KEY = "expireTime";

    /**
     * Keyed by key.hashCode() with no partition part, so the same key in two partitions shares one
     * expiry.
     */
    private SparseArray<ExpiryTimer> entries = new SparseArray<>();
    /**
     * Seeded from the clock. It is used only to pick names for .delay files.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * An empty key or category gives "". File("") does not exist, so every lookup through findFile
     * becomes a miss. Example: category "a" and key "x" give baseDir + "a" + separator + "120",
     * since "x".hashCode() is 120.
     */
    private String pathFor(String category, String key) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(category)) {
            return "";
        }
        return new StringBuilder(baseDir).append(category).append(File.separator)
                .append(key.hashCode())
                .toString();
    }

    /**
     * Returns null when no entry was written or loaded for the hash of the string passed in.
     */
    private ExpiryTimer readExpiry(String key) {
        return entries.get(key.hashCode());
    }

    /**
     * Returns null for an empty path or a missing file. Every caller treats that as a miss.
     */
    private File findFile(String category, String key) {
        String path = pathFor(category, key);
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * Nothing is deleted here. A file is renamed to a random .delay name in its own directory. For
     * a directory, the method recurses into its .dat-suffixed files, and the directory itself
     * stays in place.
     */
    private void removeFile(String path) {
        FileUtils.ensureDir(path);
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] subFiles = FileUtils.listFiles(path, DATA_SUFFIXES);

            for (File subFile : subFiles) {
                removeFile(subFile.getPath());
            }
        } else {
            // 先改名为 .delay 文件，稍后统一删除
            String parentPath = FileUtils.getParentPath(path) + File.separator;
            String delayName = random.nextInt() + DELAY_SUFFIX;
            // On a name clash, another random number is prepended until the name is free. For
            // example, "-5.delay" becomes "17-5.delay".
            while (FileUtils.exists(parentPath + delayName)) {
                delayName = random.nextInt() + delayName;
            }
            File delayFile = new File(parentPath + delayName);
            file.renameTo(delayFile);
        }
    }

    /**
     * Encodes with the platform default charset. An OutOfMemoryError during encoding or writing
     * drops the write without an entry.
     */
    public void putString(String partition, int delay, int createTimestamp, String key,
                          String value) {
        try {
            byte[] bytes = value.getBytes();
            writeBytes(partition, delay, createTimestamp, key, bytes);
        } catch (OutOfMemoryError e) {
        }
    }

    public void writeBytes(String partition, int delay, int createTimestamp, String key, byte[]
            value) {
        // Creates the partition directory so createNewFile below has a parent to write into.
        FileUtils.makeDirs(baseDir + partition);
        File file = findFile(partition, key);
        // An existing file is moved to a .delay name first, so the new bytes go into a freshly
        // created file.
        if (file != null && FileUtils.exists(file.getPath())) {
            removeFile(file.getPath());
        }

        String path = pathFor(partition, key);
        File destFile = new File(path);

        try {
            destFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                fos.write(value);
            } finally {
                fos.close();
            }
            // Reached only after the bytes are written and the stream is closed. The entry stays
            // in memory until saveIndex.
            entries.put(key.hashCode(), new ExpiryTimer().withExpiry(delay, createTimestamp));
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the partial file is moved aside, so exists no longer reports it,
            // and no new entry is recorded.
            removeFile(path);
        }
    }

    public String copyFile(String partition, int delay, int createTimestamp, String key, String
            filePath) {
        FileUtils.makeDirs(baseDir + partition);
        File file = findFile(partition, key);
        if (file != null && FileUtils.exists(file.getPath())) {
            removeFile(file.getPath());
        }

        String path = pathFor(partition, key);
        FileUtils.copyFile(filePath, path);

        // Records the expiry the same way writeBytes does. The index file is not written here.
        entries.put(key.hashCode(), new ExpiryTimer().withExpiry(delay, createTimestamp));
        return path;
    }

    public void clearCategory(String partition) {
        // An empty partition falls back to baseDir, so removeFile walks the root directory
        // instead.
        String path = !StringUtils.isEmpty(partition)
                ? (baseDir + partition)
                : baseDir;
        removeFile(path);
    }

    public void delete(String partition, String key) {
        File file = findFile(partition, key);
        if (file == null) {
            return;
        }
        if (FileUtils.exists(file.getPath())) {
            removeFile(file.getPath());
        }
    }

    /**
     * Scans each directory directly under baseDir and deletes its .delay files, finishing the
     * removals that removeFile started.
     */
    public void clearDelayFiles() {
        for (File folder : FileUtils.listDirs(baseDir)) {
            File[] files = FileUtils.listFiles(folder.getPath(), DELAY_SUFFIXES);
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void clearExpiredFiles() {
        for (File folder : FileUtils.listDirs(baseDir)) {
            File[] files = FileUtils.listFiles(folder.getPath(), DATA_SUFFIXES);
            for (File file : files) {
                // The lookup hashes the file's path. A missing entry, or one dated before now,
                // sends the file to removeFile.
                ExpiryTimer time = readExpiry(file.getPath());
                if (time == null || time.before(new ExpiryTimer())) {
                    removeFile(file.getPath());
                }
            }
        }
    }

    public ExpiryTimer getEntry(String partition, String key) {
        File file = findFile(partition, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            return null;
        }
        // Returns null when the file is absent, even if an index entry remains for the key.
        return readExpiry(key);
    }

    public String getPath2(String partition, String key) {
        File file = findFile(partition, key);
        if (file == null || !FileUtils.exists(file.getPath())) {
            return null;
        }
        return file.getPath();
    }

    /**
     * Merges the stored lines into the map and overwrites entries with the same hash. An empty or
     * missing index file leaves the map unchanged. For example, the line "120*<expiry>" sets entry
     * 120.
     */
    public void loadIndex() {
        byte[] bytes = readBytes(EXPIRE_FILE_NAME, EXPIRE_KEY);
        if (bytes == null || bytes.length == 0) {
            return;
        }

        String content = new String(bytes);
        String[] texts = content.split("\r\n");
        if (texts == null) {
            return;
        }

        for (String text : texts) {
            try {
                String[] subs = text.split("\\*");
                // A line needs at least a hash and an expiry. Lines without '*' are skipped, and
                // fields after the second are ignored.
                if (subs.length <= 1) {
                    continue;
                }
                int key = Integer.parseInt(subs[0]);
                ExpiryTimer entry = new ExpiryTimer(subs[1]);
                entries.put(key, entry);
            } catch (Exception e) {
                // A bad number or an unparsable expiry skips only that line, so one corrupt line
                // does not stop the load.
                continue;
            }
        }
    }

    public boolean exists(String partition, String key) {
        File file = findFile(partition, key);
        if (file == null) {
            return false;
        }
        return FileUtils.exists(file.getPath());
    }

    /**
     * Starts as expired and changes only when the file exists and has an entry not before now. An
     * expiry equal to now still counts as valid.
     */
    public boolean isExpired(String partition, String key) {
        boolean expired = true;
        File file = findFile(partition, key);
        if (file != null && file.exists()) {
            Date expiry = readExpiry(key);
            Date now = new ExpiryTimer();
            if (expiry != null && !expiry.before(now)) {
                expired = false;
            }
        }
        return expired;
    }

    public void saveIndex() {
        // An empty map writes nothing, so any earlier index file is left as it was.
        if (entries.size() == 0) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < entries.size(); i += 1) {
            int key = entries.keyAt(i);
            ExpiryTimer entry = entries.get(key);
            if (entry != null) {
                buffer.append(key);
                buffer.append("*");
                buffer.append(entry.toSerialString());
                buffer.append("\r\n");
            }
        }
        // Because the index goes through writeBytes, it gets its own map entry under EXPIRE_KEY's
        // hash. The next save therefore includes that line as well.
        writeBytes(EXPIRE_FILE_NAME, 31536000, 2, EXPIRE_KEY, buffer
                .toString().getBytes());
    }

    public String readString(String partition, String key) {
        byte[] bytes = readBytes(partition, key);
        if (bytes == null) {
            return null;
        }
        String value = null;
        try {
            value = new String(bytes);
        } catch (OutOfMemoryError e) {
        }
        return value;
    }

    /**
     * Sizes the buffer from available() and reads once. Any Throwable, including OutOfMemoryError,
     * returns null, the same as a missing file.
     */
    public byte[] readBytes(String partition, String key) {
        byte[] bytes = null;
        File file = findFile(partition, key);
        if (file != null && FileUtils.exists(file.getPath())) {
            try {
                FileInputStream fstream = new FileInputStream(file.getPath());
                try {
                    bytes = new byte[fstream.available()];
                    fstream.read(bytes);
                } finally {
                    fstream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                bytes = null;
            }
        }
        return bytes;
    }
}
