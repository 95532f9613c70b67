/*
 * Stores lists of CommonBean records as XML files, one file per list kind picked by the FILE_
 * constants inside the directory that CacheDirs.getDir(13) returns. loadList parses a file on the
 * calling thread into a new list. saveList queues a full rewrite of the file on TaskExecutor. Both
 * hold the XmlUtils class lock while they touch the file: loadList as a synchronized static
 * method, and the queued write inside its runnable. Within one process, a read therefore never
 * overlaps a write in progress.
 */
package com.melnodex.duoduocartoon.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.storage.CacheDirs;

import base.core.app.log.Logger;
import lib.common.core.task.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
    public static final String TAG = "XmlUtil";

    /**
     * These names form the on-disk format that loadList and saveList share. Renaming an integer
     * attribute makes Integer.parseInt fail on existing files, which ends their load at the first
     * bean.
     */
    private static final String ELEMENT_LIST = "list";
    private static final String ELEMENT_BEAN = "commonbean";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_ID = "id";
    public static final String ATTR_PLAYURL = "playurl";
    public static final String ATTR_PIC = "pic";
    public static final String ATTR_CPIC = "cpic";
    public static final String ATTR_RESTYPE = "restype";
    public static final String ATTR_DOWNLOADCOUNT = "downloadcount";
    public static final String ATTR_TIME = "time";
    public static final String ATTR_PARENTID = "parentid";
    public static final String ATTR_PARENT_PIC = "parentPic";
    public static final String ATTR_PARENT_NAME = "parentName";
    public static final String ATTR_FILESIZE = "filesize";
    public static final String ATTR_DURATION = "duration";
    public static final String ATTR_PLAYCOUNT = "playcount";
    public static final String ATTR_REQUESTTYPE = "requesttype";

    /**
     * getFilePath picks a file by these kinds; any other value maps to a file named other in the
     * same directory.
     */
    public static final int FILE_ALBUM = 0;
    public static final int FILE_DOWNLOAD = 1;
    public static final int FILE_COLLECTION = 2;
    public static final int FILE_COMPLETE_PLAY = 3;
    public static final int FILE_COLLECTION_STORY = 4;
    public static final int FILE_COLLECTION_BOOK = 5;
    public static final int FILE_DOWNLOADING = 6;


    private static String getFilePath(int i) {
        // root is joined to the file name with no separator, so getDir must return a path that
        // ends in one for these files to land inside that directory.
        String root = CacheDirs.getDir(13);
        switch (i) {
            case FILE_DOWNLOAD:
                return root + "download.xml";
            case FILE_DOWNLOADING:
                return root + "downloading.xml";
            case FILE_COLLECTION:
                return root + "collection.xml";
            case FILE_COMPLETE_PLAY:
                return root + "complete_play.xml";
            case FILE_ALBUM:
                return root + "down_album.xml";
            case FILE_COLLECTION_STORY:
                return root + "collection_story.xml";
            case FILE_COLLECTION_BOOK:
                return root + "collection_book.xml";
            default:
                return root + "other";
        }
    }

    public synchronized static List<CommonBean> loadList(int fileType) {
        // The result is always a non-null list: a missing file gives an empty one, and a parse
        // error keeps the beans completed before it.
        List<CommonBean> dataList = new ArrayList<>();
        FileInputStream fis = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            String filePath = getFilePath(fileType);
            File file = new File(filePath);
            fis = new FileInputStream(file);
            parser.setInput(fis, "utf-8");
            int eventType = parser.getEventType();
            CommonBean bean = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        dataList.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        // All attributes are read when the start tag opens. A missing or
                        // non-numeric integer attribute throws here; for example, downloadcount=""
                        // on the third bean returns only the first two.
                        if (ELEMENT_BEAN.equals(parser.getName())) {
                            bean = new CommonBean();
                            bean.name = parser.getAttributeValue(null, ATTR_NAME);
                            bean.id = Integer.parseInt(parser.getAttributeValue(null, ATTR_ID));
                            bean.setUrl(parser.getAttributeValue(null, ATTR_PLAYURL));
                            bean.pic = parser.getAttributeValue(null, ATTR_PIC);
                            bean.cpic = parser.getAttributeValue(null, ATTR_CPIC);
                            bean.sourceType = SourceType.parse(parser.getAttributeValue(null, ATTR_RESTYPE));
                            bean.downloadCount = Integer.parseInt(parser.getAttributeValue(null, ATTR_DOWNLOADCOUNT));
                            bean.time = parser.getAttributeValue(null, ATTR_TIME);
                            bean.parentId = Integer.parseInt(parser.getAttributeValue(null, ATTR_PARENTID));
                            bean.parentPic = parser.getAttributeValue(null, ATTR_PARENT_PIC);
                            bean.parentName = parser.getAttributeValue(null, ATTR_PARENT_NAME);
                            bean.fileSize = Integer.parseInt(parser.getAttributeValue(null, ATTR_FILESIZE));
                            bean.duration = Integer.parseInt(parser.getAttributeValue(null, ATTR_DURATION));
                            bean.playCount = Integer.parseInt(parser.getAttributeValue(null, ATTR_PLAYCOUNT));
                            bean.requestType = Integer.parseInt(parser.getAttributeValue(null, ATTR_REQUESTTYPE));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (ELEMENT_BEAN.equals(parser.getName())) {
                            // A bean is added only at its end tag and only with an id above 0.
                            // Otherwise it is dropped, and the next commonbean start tag
                            // overwrites it.
                            if (bean != null && bean.id > 0) {
                                dataList.add(bean);
                                bean = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers cannot tell a failed load from a short
            // file.
            e.printStackTrace();
            Logger.d(TAG, "获取列表的时候报错了： " + e);
        } finally {
            if (fis != null) {
                try {
                    // Closing in finally releases the file handle even when parsing stops early.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataList;
    }

    /**
     * Returns before anything is written, because the write runs later on TaskExecutor. The list is
     * read on the worker thread, so callers should not change it afterwards. A null list is
     * ignored.
     */
    public synchronized static void saveList(final List<CommonBean> dataList, final int fileType) {
        if (null == dataList) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The class lock is taken here on the worker, so this write excludes loadList and
                // other queued writes. The synchronized modifier on saveList covers only the
                // scheduling.
                synchronized (XmlUtils.class) {
                    FileOutputStream fos = null;
                    try {
                        String filePath = getFilePath(fileType);
                        File file = new File(filePath);
                        // Opening the stream truncates the file first, so a failure mid-write
                        // leaves a partial document that loadList reads up to the error.
                        fos = new FileOutputStream(file);
                        XmlSerializer serializer = Xml.newSerializer();
                        serializer.setOutput(fos, "utf-8");
                        serializer.startDocument("utf-8", true);
                        serializer.startTag(null, ELEMENT_LIST);
                        // num counts every bean in the list, including ones skipped below. For
                        // example, three beans with one at id -1 write num=3 but only two
                        // elements. loadList never reads num.
                        serializer.attribute(null, "num", String.valueOf(dataList.size()));
                        for (CommonBean bean : dataList) {
                            // Only negative ids are skipped here; a bean with id 0 is written but
                            // then dropped on load by the id > 0 check.
                            if (bean.id < 0)
                                continue;
                            serializer.startTag(null, ELEMENT_BEAN);
                            serializer.attribute(null, ATTR_NAME, bean.name);
                            serializer.attribute(null, ATTR_ID, String.valueOf(bean.id));
                            // String.valueOf turns a null URL into the text null, which loadList
                            // passes back to setUrl as is; a null time is stored the same way.
                            serializer.attribute(null, ATTR_PLAYURL, String.valueOf(bean.getUrl()));
                            // Empty or null optional strings are written as "", so they read back
                            // as empty strings rather than null.
                            serializer.attribute(null, ATTR_PIC, TextUtils.isEmpty(bean.pic) ? "" : bean.pic);
                            serializer.attribute(null, ATTR_CPIC, TextUtils.isEmpty(bean.cpic) ? "" : bean.cpic);
                            // loadList later passes this stored code to SourceType.parse.
                            serializer.attribute(null, ATTR_RESTYPE, bean.sourceType.getCode());
                            serializer.attribute(null, ATTR_DOWNLOADCOUNT, String.valueOf(bean.downloadCount));
                            serializer.attribute(null, ATTR_TIME, String.valueOf(bean.time));
                            serializer.attribute(null, ATTR_PARENTID, String.valueOf(bean.parentId));
                            serializer.attribute(null, ATTR_PARENT_PIC, TextUtils.isEmpty(bean.parentPic) ? "" : bean.parentPic);
                            serializer.attribute(null, ATTR_PARENT_NAME, TextUtils.isEmpty(bean.parentName) ? "" : bean.parentName);
                            serializer.attribute(null, ATTR_FILESIZE, String.valueOf(bean.fileSize));
                            serializer.attribute(null, ATTR_DURATION, String.valueOf(bean.duration));
                            serializer.attribute(null, ATTR_PLAYCOUNT, String.valueOf(bean.playCount));
                            serializer.attribute(null, ATTR_REQUESTTYPE, String.valueOf(bean.requestType));
                            serializer.endTag(null, ELEMENT_BEAN);
                        }
                        serializer.endTag(null, ELEMENT_LIST);
                        serializer.endDocument();
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "报错的时候报错了： " + e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        // The write runs whenever TaskExecutor reaches it, so a loadList issued right after
        // saveList may still see the old contents.
        TaskExecutor.execute(TaskExecutor.Priority.NORMAL, r);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetention {

    }
}
