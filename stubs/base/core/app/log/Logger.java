// Stands in for the maker's base library: Logger (writes to android.util.Log).
package base.core.app.log;

import android.util.Log;

public class Logger {
    private static final Logger instance = new Logger();
    private static int level = Log.VERBOSE;

    public static Logger getInstance() {
        return instance;
    }

    public void setLevel(int l) {
        level = l;
    }

    // Log files are not kept by this stand-in (the app passes false).
    public static void initDebugLog(boolean enable, String path) {
    }

    public static void initTraceLog(boolean enable, String path) {
    }

    private static void write(int priority, String tag, String msg) {
        if (priority < level) return;
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, "Logger", msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        write(Log.ERROR, tag, Log.getStackTraceString(e));
    }

    public static void logException(Throwable e) {
        error("Logger", e);
    }

    /** Logs the calling method. */
    public static void trace() {
        StackTraceElement c = new Throwable().getStackTrace()[1];
        write(Log.VERBOSE, c.getClassName(), c.getMethodName());
    }
}
