// Stands in for the maker's base library: ExpiryTimer (a Date with expiry and formatting helpers).
package base.common.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExpiryTimer extends Date {
    public ExpiryTimer() {
    }

    /** Parses the serial form (milliseconds) or a "yyyy-MM-dd[ HH:mm:ss]" time; else now. */
    public ExpiryTimer(String text) {
        try {
            setTime(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            String p = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            try {
                setTime(new SimpleDateFormat(p, Locale.US).parse(text).getTime());
            } catch (Exception ignored) {
            }
        }
    }

    /** Now plus the given seconds; the second argument is not used. */
    public ExpiryTimer withExpiry(int seconds, int unused) {
        setTime(System.currentTimeMillis() + seconds * 1000L);
        return this;
    }

    /** Moves the time back by unitSeconds x count. */
    public ExpiryTimer offset(int unitSeconds, int count) {
        setTime(getTime() - unitSeconds * 1000L * count);
        return this;
    }

    public Date plusSeconds(int seconds) {
        return new Date(getTime() + seconds * 1000L);
    }

    public String toSerialString() {
        return String.valueOf(getTime());
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(this);
    }

    public String toDateString() {
        return format("yyyy-MM-dd");
    }

    /** Whole units of unitSeconds from other to this. */
    public long diff(ExpiryTimer other, int unitSeconds) {
        return (getTime() - other.getTime()) / (unitSeconds * 1000L);
    }
}
