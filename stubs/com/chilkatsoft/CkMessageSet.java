// Replacement written for this project (no registry serves this library): message ids found by CkImap (Angus Mail).
package com.chilkatsoft;

public class CkMessageSet {
	private final long[] ids;

	CkMessageSet(long[] ids) {
		this.ids = ids;
	}

	public int get_Count() {
		return ids.length;
	}

	public int GetId(int index) {
		return (int) ids[index];
	}
}
