/*
 * Fixed set of clock times used as wake and sleep limits; each formats as zero-padded HH:mm, and
 * parse maps such text back to the matching constant.
 */
package com.melnodex.duoduocartoon.utils.timer;

import android.text.TextUtils;

public enum ClockTime {
  Video5(5, 0), Video6(6, 0), Video6H(6,30), Video7(7,0), Video7H(7,30), Video8(8,0), Video8H(8,30),Video9(9,0) ,
	  /**
	   * Video24 holds hour 0, so it formats as "00:00"; SleepTimer counts hour 0 as 24.
	   */
	  Video20(20,0), Video20H(20,30), Video21(21,0) , Video21H(21, 30), Video22(22, 0), Video22H(22, 30), Video23(23, 0), Video24(0, 0);

  private int hour;
  private int minute;

  ClockTime(int hour, int minute) {
    this.hour = hour;
    this.minute = minute;
  }

  /**
   * Returns null for null or empty text and when no constant's toString matches, e.g. "06:30"
   * gives Video6H while "6:30" gives null.
   */
  public static ClockTime parse(String text) {
    ClockTime ret = null;
      try   {
    	  if (TextUtils.isEmpty(text)) {
    		  return null;
    	  }
    	  
          for (ClockTime i : ClockTime.values()) {
              if (TextUtils.equals(i.toString(), text)) {
                 ret = i;
                 break;
              }
          }
      }
      catch (Exception e) {
    	  ret = null;
    }
    return ret;
 }
  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    if (getHour() < 10) {
      sb.append("0").append(getHour());
    } else {
      sb.append(getHour()).append("");
    }
    sb.append(":");
    if (getMinute() < 10) {
      sb.append("0").append(getMinute());
    } else {
      sb.append(getMinute()).append("");
    }
    return sb.toString();
  }

}
