// Stands in for the maker's base library: FileUtils (plain java.io helpers; a missing file gives false/0/null).
package base.common.android.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.core.base.CoreLib;

public class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFileAtLeast(String path, long minSize) {
        return isFile(path) && new File(path).length() >= minSize;
    }

    public static long getFileSize(String path) {
        return isFile(path) ? new File(path).length() : 0;
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /** Makes the directory the given file path lives in. */
    public static void ensureDir(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
    }

    public static void makeDirs(String dir) {
        new File(dir).mkdirs();
    }

    public static void createFile(String path, long size) {
        ensureDir(path);
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(size);
        } catch (Exception e) {
        }
    }

    public static File[] listFiles(String dir, final String[] suffixes) {
        File[] files = new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                for (String s : suffixes) {
                    if (name.endsWith(s)) return true;
                }
                return false;
            }
        });
        return files != null ? files : new File[0];
    }

    public static File[] listDirs(String dir) {
        File[] files = new File(dir).listFiles(File::isDirectory);
        return files != null ? files : new File[0];
    }

    public static boolean copyFile(File from, File to) {
        ensureDir(to.getPath());
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        return copyFile(from, to, true);
    }

    public static boolean copyFile(String from, String to, boolean overwrite) {
        return (overwrite || !exists(to)) && copyFile(new File(from), new File(to));
    }

    /** Deletes a file or a whole directory tree. */
    public static void delete(String path) {
        if (path == null) return;
        File f = new File(path);
        File[] subs = f.listFiles();
        if (subs != null) {
            for (File s : subs) delete(s.getPath());
        }
        f.delete();
    }

    // A relative name is a file in the app's files directory.
    private static File appFile(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(CoreLib.getContext().getFilesDir(), path);
    }

    public static String readString(String path) {
        try {
            return new String(Files.readAllBytes(appFile(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeString(String path, String text) throws Exception {
        File f = appFile(path);
        ensureDir(f.getPath());
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
