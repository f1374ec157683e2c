// Replacement written for this project (no registry serves this library): one page of UIDs that ImapClient lists.
package com.aspose.email;

public class ImapPageInfo {
	private final ImapMessageInfoCollection items;
	private final boolean lastPage;

	ImapPageInfo(ImapMessageInfoCollection items, boolean lastPage) {
		this.items = items;
		this.lastPage = lastPage;
	}

	public ImapMessageInfoCollection getItems() {
		return items;
	}

	/** True when no page follows this one. */
	public boolean getLastPage() {
		return lastPage;
	}
}
