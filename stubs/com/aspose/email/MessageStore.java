// Replacement written for this project (no served package writes PST): the store of the stand-in PersonalStorage, known by its display name.
package com.aspose.email;

public class MessageStore {
	private String displayName;

	MessageStore(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void changeDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
