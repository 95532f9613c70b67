/*
 * Holds process-wide playback selection in static fields: a chapter list with mIndex, a video list
 * with mVideoIndex, and book, artist and mode values. The getters resolve an index into its list
 * and return null when the list is missing or the index is out of range, so callers test for null
 * instead of catching exceptions. Instances carry no state.
 */
package com.melnodex.video.player.playlist;

import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class PlaybackState{
	public PlaybackState() {

	}

    public static int mRid;	// album id
    public static int mType;	// ABlumLIst Type
    public static int mRequestType;	// search type
    public static String mBookTitle;	// book title
    public static String mArtist;	// artist name
    /**
     * Starts at -1, so getCurrentChapter() returns null until an index is assigned.
     */
    public static int mIndex = -1;	// chapter index
    public static int mTotalCount;
    public static int mBookId; // book id;
    public static int mPlayMode;
    private static CommonBean selectedBook;
    public static CommonBean mCurBook;
    public static List<CommonBean> mChapterList;
    public static boolean mPlaying;
    public static String mDigest = "";
    public static List<Integer> mErrorList = new ArrayList<Integer>();
    public static List<CommonBean> mVideoList;
    public static int mVideoIndex;
    public static int mVideoPlayMode;

    public static String getChapterLabel() {
        // Uses the raw index, so index 0 reads "第0回"; no selection reads as an empty label.
        if (getCurrentChapter() == null) {
            return "";
        }
        return "第" + mIndex + "回";
    }
	
	public static CommonBean getCurrentChapter() {
		if (mIndex < 0 || mChapterList == null || mIndex >= mChapterList.size()) {
			return null;
		}
		return mChapterList.get(mIndex);
	}

    public static CommonBean getCurrentVideo(){
        if (mVideoIndex < 0 || mVideoList == null || mVideoIndex >= mVideoList.size()) {
            return null;
        }
        return mVideoList.get(mVideoIndex);
    }

	public static CommonBean getSelectedBook() {
		return selectedBook;
	}

	/**
	 * Falls back to -1, the same marker PlayQueue.getCurrentItemId() uses when nothing resolves.
	 */
	public static int getCurrentChapterId() {
		CommonBean chapter = getCurrentChapter();

		if (chapter == null) {
			return -1;
		}

		return chapter.id;

	}

	/**
	 * The identity check makes a repeated call with the same object do nothing; passing null
	 * clears the selection.
	 */
	public static void setSelectedBook(CommonBean book) {
		if (selectedBook != book) {
			selectedBook = book;
		}
	}

}
