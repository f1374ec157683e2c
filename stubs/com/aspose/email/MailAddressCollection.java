// Replacement written for this project (no registry serves this library): a list of mail addresses.
package com.aspose.email;

import java.util.ArrayList;

public class MailAddressCollection extends ArrayList<MailAddress> {
	public boolean add(String address) {
		return add(new MailAddress(address));
	}
}
