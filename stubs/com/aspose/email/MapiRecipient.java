// Replacement written for this project (no registry serves this library): one recipient of a MapiMessage.
package com.aspose.email;

public class MapiRecipient {
	private final int type;
	private final String address;
	private final String name;

	MapiRecipient(int type, String address, String name) {
		this.type = type;
		this.address = address;
		this.name = name;
	}

	/** 1 To, 2 Cc, 3 Bcc. */
	public int getRecipientType() {
		return type;
	}

	public String getEmailAddress() {
		return address;
	}

	String displayName() {
		return name.isEmpty() ? address : name;
	}
}
