// Replacement written for this project (no registry serves this library): the format a MailMessage is saved in.
package com.aspose.email;

public class SaveOptions {
	final MailMessageSaveType type;

	SaveOptions(MailMessageSaveType type) {
		this.type = type;
	}

	public static SaveOptions createSaveOptions(MailMessageSaveType type) {
		return new SaveOptions(type);
	}

	public static SaveOptions getDefaultEml() {
		return new SaveOptions(MailMessageSaveType.EML);
	}

	public static SaveOptions getDefaultMsg() {
		return new SaveOptions(MailMessageSaveType.MSG);
	}

	public static SaveOptions getDefaultMhtml() {
		return new SaveOptions(MailMessageSaveType.MHTML);
	}

	public static HtmlSaveOptions getDefaultHtml() {
		return new HtmlSaveOptions();
	}
}
