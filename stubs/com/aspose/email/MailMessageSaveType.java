// Replacement written for this project (no registry serves this library): the formats MailMessage saves.
package com.aspose.email;

public enum MailMessageSaveType {
	EML, EMLX, MSG, MHTML, HTML;

	public static MailMessageSaveType getEmlxFormat() {
		return EMLX;
	}
}
