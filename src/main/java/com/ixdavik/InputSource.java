package com.ixdavik;

import com.belleNor.EmailClients;

/**
 * Sources whose folder names use "." as separator; each value is the EmailClients name held in
 * EmailWizardApplication.selectedInput.
 */
public enum InputSource {
	IMAP(EmailClients.IMAP.name()),
	HostGator(EmailClients.HostGator.name());

	private final String value;

	InputSource(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
