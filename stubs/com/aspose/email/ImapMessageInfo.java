// Replacement written for this project (no registry serves this library): one listed message, known by its IMAP UID.
package com.aspose.email;

public class ImapMessageInfo {
	private final long uid;

	ImapMessageInfo(long uid) {
		this.uid = uid;
	}

	/** The UID as decimal text. */
	public String getUniqueId() {
		return Long.toString(uid);
	}
}
