/*
 * Represents the download modes as bit flags, where Cache is 1, Download is 2 and CAndD is both.
 * The methods convert between single values, sets and flag lists.
 */
package com.melnodex.video.download;

import java.util.EnumSet;
import java.util.Set;

public enum DlType {
	Cache(1), Download(2), CAndD(3);

	private int _value = 0;

	private DlType(int value) {
		this._value = value;
	}

	public static DlType getIns(int type) {
		// Any value other than 1, 2 or 3 falls back to Download.
		if (type == 1)
			return Cache;
		else if (type == 2)
			return Download;
		else if (type == 3)
			return CAndD;
		else
			return Download;
	}

	/**
	 * ORs the members together. For example, {Cache, Download} gives 3, which is CAndD, and an
	 * empty set gives 0, which becomes Download.
	 */
	public static DlType getIns(Set<DlType> type) {
		int vv = 0;
		for (DlType v : type) {
			vv |= v.getValue();
		}
		return DlType.getIns(vv);
	}

	public int getValue() {
		return this._value;
	}

	public boolean contains(DlType v) {
		int vv = v.getValue();
		// True when every bit of v is set. For example, CAndD.contains(Cache) gives 3 & 1 == 1,
		// which is true.
		return (_value & vv) == vv;
	}

	public EnumSet<DlType> getFlags() {
		EnumSet<DlType> flags = EnumSet.noneOf(DlType.class);
		for (DlType f : DlType.values()) {
			int fv = f.getValue();
			if ((this._value & fv) == fv)
				flags.add(f);
		}
		return flags;
	}
}
