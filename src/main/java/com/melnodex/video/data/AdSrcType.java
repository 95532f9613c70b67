package com.melnodex.video.data;

public enum AdSrcType {
	BAIDU(0),
	GDT(1),
	TOUTIAO(2),
	ZG(3),
	NULL(-1);

	private int mCode = 0;
	private AdSrcType(int code) {
		mCode = code;
	}
	public int getCode() {
		return mCode;
	}

	/**
	 * An unknown code maps to NULL, whose own code is -1, instead of throwing.
	 */
	public static AdSrcType fromCode(int code) {
		for (AdSrcType t : values()) {
			if (t.mCode == code)
				return t;
		}
		return NULL;
	}
}
