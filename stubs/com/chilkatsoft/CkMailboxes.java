// Replacement written for this project (no registry serves this library): mailbox names listed by CkImap (Angus Mail).
package com.chilkatsoft;

import java.util.List;

public class CkMailboxes {
	private final List<String> names;

	CkMailboxes(List<String> names) {
		this.names = names;
	}

	public int get_Count() {
		return names.size();
	}

	public String GetName(int index) {
		return names.get(index);
	}
}
