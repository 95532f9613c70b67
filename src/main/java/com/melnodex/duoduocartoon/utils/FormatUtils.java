/*
 * Static helpers that turn numbers and times into display strings: byte sizes, counts with the
 * Chinese 万 and 亿 units, mm:ss durations, relative publish times and dates. Two more methods drive
 * the soft keyboard through InputMethodManager. The methods are independent of each other, except
 * that formatPlayCount passes on to formatCount and formatMillis to formatSeconds. The static
 * block captures the locale for formatCount once, when the class loads.
 */
package com.melnodex.duoduocartoon.utils;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import base.common.util.time.ExpiryTimer;
import lib.common.core.text.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {
   public static String TAG;
   /**
    * Divisor for the 万 unit; dividing by it twice gives the 亿 unit.
    */
   private static int wanUnit = 10000;
   private static Locale locale;

   /**
    * Picks the largest binary unit the size reaches and prints two decimals in the current default
    * locale. For example, 1536 gives "1.50 K" and 1048576 gives "1.00 M", while anything under
    * 1024 is printed whole with "B".
    */
   public static String formatFileSize(int size) {
      return size < 1024?size + "B":(size < 1048576?String.format(Locale.getDefault(), "%.2f K", new Object[]{(double)size * 1.0D / 1024.0D}):(size < 1073741824?String.format(Locale.getDefault(), "%.2f M", new Object[]{(double)size * 1.0D / 1024.0D / 1024.0D}):String.format(Locale.getDefault(), "%.2f G", new Object[]{(double)size * 1.0D / 1024.0D / 1024.0D / 1024.0D})));
   }

   @SuppressLint({"SimpleDateFormat"})
   public static String formatDate(String pattern, long time) {
      Date date = new Date(time);
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      // Pinning the zone makes the result the same whatever the device's own zone is.
      format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
      return format.format(date);
   }

   public static String formatPublishTime(String time) {
      if (StringUtils.isEmpty(time)) {
         return "";
      } else {
         ExpiryTimer publishTime = new ExpiryTimer(time);
         Date hourLater = (new ExpiryTimer(time)).plusSeconds(3600);
         ExpiryTimer now = new ExpiryTimer();
         // Checks run from newest to oldest. Within an hour after the publish time gives 刚刚, the
         // same date string as now gives 今天 plus HH:mm, a zero diff at 31536000 gives MM-dd, and
         // anything else gives the full date string.
         return hourLater.after(now)?"刚刚":(now.toDateString().equals(publishTime.toDateString())?"今天" + publishTime.format("HH:mm"):(now.diff(publishTime, 31536000) == 0L?publishTime.format("MM-dd"):publishTime.toDateString()));
      }
   }

   public static String formatTimestamp(long time) {
      return DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
   }

   public static String formatCount(long count) {
      // The comparisons are strict, so 10000 stays "10000", 25000 becomes "2.5万" and 100000000
      // still prints as "10000.0万"; only larger values switch to 亿.
      return count > 100000000L?String.format(locale, "%.1f亿", new Object[]{Double.valueOf((double)count * 1.0D / (double)wanUnit / (double)wanUnit)}):(count > 10000L?String.format(locale, "%.1f万", new Object[]{Double.valueOf((double)count * 1.0D / (double)wanUnit)}):String.valueOf(count));
   }

   public static String formatPlayCount(long count) {
      // Counts below 100 are replaced by a fixed "fewer than 100" label rather than shown exactly.
      return count < 100L?"少于100":formatCount(count);
   }

   /**
    * Minutes are not wrapped into hours, so 3725 seconds gives "62:05"; both parts are zero-padded
    * to two digits.
    */
   public static String formatMinuteSecond(long seconds) {
      int minutes = (int)(seconds / 60L);
      String minuteText;
      if(minutes < 10) {
         minuteText = "0" + minutes;
      } else {
         minuteText = "" + minutes;
      }

      int restSeconds = (int)(seconds % 60L);
      String secondText;
      if(restSeconds < 10) {
         secondText = "0" + restSeconds;
      } else {
         secondText = "" + restSeconds;
      }

      return minuteText + ":" + secondText;
   }

   /**
    * 125000 ms gives 2 minutes and 5 seconds, printed "02:05"; leftover milliseconds are dropped.
    */
   public static String formatMillisToMinSec(int millis) {
      int seconds = millis / 1000 % 60;
      int minutes = millis / 60000;
      return String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
   }

   /**
    * HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
    */
   public static void hideKeyboard(FragmentActivity activity, View view) {
      ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   }

   /**
    * Gives the same output as formatMinuteSecond, but for an int: 65 gives "01:05".
    */
   public static String formatSeconds(int seconds) {
      StringBuffer buffer = new StringBuffer();
      String prefix;
      if(seconds / 60 < 10) {
         prefix = "0";
      } else {
         prefix = "";
      }

      buffer.append(prefix).append(seconds / 60).append(":");
      if(seconds % 60 < 10) {
         buffer.append("0");
      }

      buffer.append(seconds % 60);
      return buffer.toString();
   }

   public static String formatMillis(long millis) {
      // Only whole seconds remain, so 65999 ms gives "01:05".
      return formatSeconds((int)millis / 1000);
   }

   /**
    * Shows the keyboard implicitly if it is hidden, or hides it if it was not forced open.
    */
   public static void toggleKeyboard(FragmentActivity activity, View view) {
      ((InputMethodManager)activity.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
   }

   static {
      locale = Locale.getDefault();
   }
}
