// Replacement written for this project (no registry serves this library): an IMAP folder's name, children and message count, read through Angus Mail (jakarta.mail).
package com.aspose.email;

public class ImapFolderInfo {
	private final String name;
	private final boolean children;
	private final int total;

	ImapFolderInfo(String name, boolean children, int total) {
		this.name = name;
		this.children = children;
		this.total = total;
	}

	/** The full name, e.g. "INBOX.Work". */
	public String getName() {
		return name;
	}

	public boolean hasChildren() {
		return children;
	}

	public int getTotalMessageCount() {
		return total;
	}
}
