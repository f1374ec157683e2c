// Replacement written for this project (no registry serves this library): a mail address, handed on to Angus Mail's InternetAddress.
package com.aspose.email;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

public class MailAddress {
	final InternetAddress address;

	/** A bare address or "Name <address>". */
	public MailAddress(String address) {
		try {
			this.address = new InternetAddress(address, false);
		} catch (AddressException e) {
			throw new RuntimeException(e);
		}
	}

	MailAddress(InternetAddress address) {
		this.address = address;
	}

	public String getAddress() {
		return address.getAddress();
	}

	/** The name shown with the address, "" when none. */
	public String getDisplayName() {
		return address.getPersonal() == null ? "" : address.getPersonal();
	}
}
