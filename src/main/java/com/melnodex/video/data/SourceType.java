/*
 * Maps the string codes of video sources to enum constants, and gives each constant a single-bit
 * integer so that several sources can be combined in one mask.
 */
package com.melnodex.video.data;

public enum SourceType {
	Melnodex("melnodex", 0), Web("web", 3), Iqiyi("iqiyi", 1), Youku("youku", 2), Other("other", 4);

	private String mCode = "melnodex";
	private int mCodeInt = 0;

	private SourceType(String code, int codeInt) {
		this.mCode = code;
		// Each code is a bit position, so Web (3) gets 8 and Melnodex (0) gets 1, and a mask of 9
		// means Melnodex plus Web.
		this.mCodeInt = 1 << codeInt;
	}

    public int getCodeInt() {
		return mCodeInt;
	}

	public String getCode() {
		return mCode;
	}

	/**
	 * A null or unknown code falls back to Melnodex.
	 */
	public static SourceType parse(String code) {
		if ("youku".equals(code))
			return Youku;
		else if ("web".equals(code))
			return Web;
		else if ("iqiyi".equals(code))
			return Iqiyi;
		else if ("other".equals(code))
			return Other;
		else
			return Melnodex;
	}
}
