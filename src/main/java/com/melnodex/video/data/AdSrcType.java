package com.melnodex.video.data;

public enum AdSrcType {
	BAIDU(0),
	GDT(1),
	NULL(-1);

	private int mCode = 0;
	private AdSrcType(int code) {
		mCode = code;
	}
	public int code() {
		return mCode;
	}

	/**
	 * Any code other than 0 or 1 maps to NULL, whose own code is -1, instead of throwing.
	 */
	public static AdSrcType parse(int code) {
		switch (code) {
		case 0:
			return BAIDU;
		case 1:
			return GDT;
		default:
			return NULL;
		}
	}
}
