/*
 * Keeps up to four play-history entries in preferences through SpHelper: a latest game, a second
 * game, a latest story and a second story. Each slot has its own key set. A save writes its slot's
 * fields from a CommonBean, and a get builds a new CommonBean from those keys, so a get returns
 * what the matching save last wrote. No method moves a record from one slot to another. An id of 0
 * marks an empty slot, since saves refuse it and gets default the id to 0.
 */
package com.melnodex.duoduocartoon.utils;

import com.melnodex.video.data.CommonBean;
import base.core.common.prefs.SpHelper;

public class PlayRecordStore {
   /**
    * Keys for the latest game slot. Game slots store desc and version, which story slots do not.
    */
   private static final String LAST_GAME_ID = "last_game_id";
   private static final String LAST_GAME_PIC = "last_game_pic";
   private static final String LAST_GAME_TITLE = "last_game_title";
   private static final String LAST_GAME_DESC = "last_game_desc";
   private static final String LAST_GAME_PLAYCNT = "last_game_playcnt";
   private static final String LAST_GAME_ALBUM = "last_game_album";
   private static final String LAST_GAME_VER = "last_game_ver";
   private static final String LAST_GAME_URL = "last_game_url";
   /**
    * Keys for the second game slot. They mirror the latest-game keys under a different prefix, so
    * the two slots never collide.
    */
   private static final String SECOND_GAME_ID = "second_game_id";
   private static final String SECOND_GAME_PIC = "second_game_pic";
   private static final String SECOND_GAME_TITLE = "second_game_title";
   private static final String SECOND_GAME_DESC = "second_game_desc";
   private static final String SECOND_GAME_PLAYCNT = "second_game_playcnt";
   private static final String SECOND_GAME_ALBUM = "second_game_album";
   private static final String SECOND_GAME_VER = "second_game_ver";
   private static final String SECOND_GAME_URL = "second_game_url";
   /**
    * Keys for the latest story slot. Story slots store the parent id, duration and file size
    * instead of desc and version.
    */
   private static final String LAST_STORY_ID = "last_story_id";
   private static final String LAST_STORY_PID = "last_story_pid";
   private static final String LAST_STORY_PIC = "last_story_pic";
   private static final String LAST_STORY_TITLE = "last_story_title";
   private static final String LAST_STORY_DURATION = "last_story_duration";
   private static final String LAST_STORY_PLAYCNT = "last_story_playcnt";
   private static final String LAST_STORY_ALBUM = "last_story_album";
   private static final String LAST_STORY_FILESIZE = "last_story_filesize";
   private static final String LAST_STORY_URL = "last_story_url";
   /**
    * Keys for the second story slot, with the same fields as the latest story slot.
    */
   private static final String SECOND_STORY_ID = "second_story_id";
   private static final String SECOND_STORY_PID = "second_story_pid";
   private static final String SECOND_STORY_PIC = "second_story_pic";
   private static final String SECOND_STORY_TITLE = "second_story_title";
   private static final String SECOND_STORY_DURATION = "second_story_duration";
   private static final String SECOND_STORY_PLAYCNT = "second_story_playcnt";
   private static final String SECOND_STORY_ALBUM = "second_story_album";
   private static final String SECOND_STORY_FILESIZE = "second_story_filesize";
   private static final String SECOND_STORY_URL = "second_story_url";

   /**
    * Integer fields come back as 0 when nothing was saved. Fields that game saves never write,
    * such as parentId, duration and fileSize, keep whatever a new CommonBean starts with.
    */
   public static CommonBean getLastGameRecord() {
      CommonBean bean = new CommonBean();
      bean.id = SpHelper.getInt(LAST_GAME_ID, 0);
      bean.desc = SpHelper.getString(LAST_GAME_DESC);
      bean.pic = SpHelper.getString(LAST_GAME_PIC);
      bean.name = SpHelper.getString(LAST_GAME_TITLE);
      // The URL goes in through setUrl here and out through getUrl on save, so those accessors act
      // on both sides of the round trip.
      bean.setUrl(SpHelper.getString(LAST_GAME_URL));
      bean.version = SpHelper.getInt(LAST_GAME_VER, 0);
      bean.playCount = SpHelper.getInt(LAST_GAME_PLAYCNT, 0);
      bean.parentName = SpHelper.getString(LAST_GAME_ALBUM);
      // Game records are flagged as game and history. Story records get requestType 1001 and
      // history.
      bean.isGame = true;
      bean.isHistory = true;
      return bean;
   }

   /**
    * Reads the latest story slot; an id of 0 in the result means no story has been saved there.
    */
   public static CommonBean getLastStoryRecord() {
      CommonBean bean = new CommonBean();
      bean.id = SpHelper.getInt(LAST_STORY_ID, 0);
      bean.parentId = SpHelper.getInt(LAST_STORY_PID, 0);
      bean.duration = SpHelper.getInt(LAST_STORY_DURATION, 0);
      bean.pic = SpHelper.getString(LAST_STORY_PIC);
      bean.name = SpHelper.getString(LAST_STORY_TITLE);
      bean.setUrl(SpHelper.getString(LAST_STORY_URL));
      bean.fileSize = SpHelper.getInt(LAST_STORY_FILESIZE, 0);
      bean.playCount = SpHelper.getInt(LAST_STORY_PLAYCNT, 0);
      bean.parentName = SpHelper.getString(LAST_STORY_ALBUM);
      bean.requestType = 1001;
      bean.isHistory = true;
      return bean;
   }

   /**
    * Reads the second-game keys, the same way getLastGameRecord reads the latest ones.
    */
   public static CommonBean getSecondGameRecord() {
      CommonBean bean = new CommonBean();
      bean.id = SpHelper.getInt(SECOND_GAME_ID, 0);
      bean.desc = SpHelper.getString(SECOND_GAME_DESC);
      bean.pic = SpHelper.getString(SECOND_GAME_PIC);
      bean.name = SpHelper.getString(SECOND_GAME_TITLE);
      bean.setUrl(SpHelper.getString(SECOND_GAME_URL));
      bean.version = SpHelper.getInt(SECOND_GAME_VER, 0);
      bean.playCount = SpHelper.getInt(SECOND_GAME_PLAYCNT, 0);
      bean.parentName = SpHelper.getString(SECOND_GAME_ALBUM);
      bean.isGame = true;
      bean.isHistory = true;
      return bean;
   }

   /**
    * Reads the second-story keys, the same way getLastStoryRecord reads the latest ones.
    */
   public static CommonBean getSecondStoryRecord() {
      CommonBean bean = new CommonBean();
      bean.id = SpHelper.getInt(SECOND_STORY_ID, 0);
      bean.parentId = SpHelper.getInt(SECOND_STORY_PID, 0);
      bean.duration = SpHelper.getInt(SECOND_STORY_DURATION, 0);
      bean.pic = SpHelper.getString(SECOND_STORY_PIC);
      bean.name = SpHelper.getString(SECOND_STORY_TITLE);
      bean.setUrl(SpHelper.getString(SECOND_STORY_URL));
      bean.fileSize = SpHelper.getInt(SECOND_STORY_FILESIZE, 0);
      bean.playCount = SpHelper.getInt(SECOND_STORY_PLAYCNT, 0);
      bean.parentName = SpHelper.getString(SECOND_STORY_ALBUM);
      bean.requestType = 1001;
      bean.isHistory = true;
      return bean;
   }

   /**
    * A null bean or one with id 0 is ignored and the previous record stays. Otherwise every game
    * field of the slot is written from the bean, so nothing from the earlier record is kept.
    */
   public static void saveLastGameRecord(CommonBean bean) {
      if(bean != null && bean.id != 0) {
         SpHelper.putString(LAST_GAME_TITLE, bean.name);
         SpHelper.putString(LAST_GAME_PIC, bean.pic);
         SpHelper.putString(LAST_GAME_DESC, bean.desc);
         SpHelper.putString(LAST_GAME_ALBUM, bean.parentName);
         SpHelper.putString(LAST_GAME_URL, bean.getUrl());
         // The id is written after the strings, and each put is a separate SpHelper call.
         SpHelper.putInt(LAST_GAME_ID, bean.id);
         SpHelper.putInt(LAST_GAME_VER, bean.version);
         SpHelper.putInt(LAST_GAME_PLAYCNT, bean.playCount);
      }
   }

   /**
    * Uses the same guard as the game save. It writes the story fields, including parentId and
    * fileSize, which game saves skip.
    */
   public static void saveLastStoryRecord(CommonBean bean) {
      if(bean != null && bean.id != 0) {
         SpHelper.putString(LAST_STORY_TITLE, bean.name);
         SpHelper.putString(LAST_STORY_PIC, bean.pic);
         SpHelper.putInt(LAST_STORY_DURATION, bean.duration);
         SpHelper.putString(LAST_STORY_ALBUM, bean.parentName);
         SpHelper.putString(LAST_STORY_URL, bean.getUrl());
         SpHelper.putInt(LAST_STORY_ID, bean.id);
         SpHelper.putInt(LAST_STORY_PID, bean.parentId);
         SpHelper.putInt(LAST_STORY_FILESIZE, bean.fileSize);
         SpHelper.putInt(LAST_STORY_PLAYCNT, bean.playCount);
      }
   }

   /**
    * Writes the second game slot with the same guard and fields as saveLastGameRecord.
    */
   public static void saveSecondGameRecord(CommonBean bean) {
      if(bean != null && bean.id != 0) {
         SpHelper.putString(SECOND_GAME_TITLE, bean.name);
         SpHelper.putString(SECOND_GAME_PIC, bean.pic);
         SpHelper.putString(SECOND_GAME_DESC, bean.desc);
         SpHelper.putString(SECOND_GAME_ALBUM, bean.parentName);
         SpHelper.putString(SECOND_GAME_URL, bean.getUrl());
         SpHelper.putInt(SECOND_GAME_ID, bean.id);
         SpHelper.putInt(SECOND_GAME_VER, bean.version);
         SpHelper.putInt(SECOND_GAME_PLAYCNT, bean.playCount);
      }
   }

   /**
    * Writes the second story slot with the same guard and fields as saveLastStoryRecord.
    */
   public static void saveSecondStoryRecord(CommonBean bean) {
      if(bean != null && bean.id != 0) {
         SpHelper.putString(SECOND_STORY_TITLE, bean.name);
         SpHelper.putString(SECOND_STORY_PIC, bean.pic);
         SpHelper.putInt(SECOND_STORY_DURATION, bean.duration);
         SpHelper.putString(SECOND_STORY_ALBUM, bean.parentName);
         SpHelper.putString(SECOND_STORY_URL, bean.getUrl());
         SpHelper.putInt(SECOND_STORY_ID, bean.id);
         SpHelper.putInt(SECOND_STORY_PID, bean.parentId);
         SpHelper.putInt(SECOND_STORY_FILESIZE, bean.fileSize);
         SpHelper.putInt(SECOND_STORY_PLAYCNT, bean.playCount);
      }
   }
}
