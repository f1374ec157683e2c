// Replacement written for this project (no registry serves this library): the HTML save of a MailMessage.
package com.aspose.email;

public class HtmlSaveOptions extends SaveOptions {
	int htmlFormatOptions = 1;

	HtmlSaveOptions() {
		super(MailMessageSaveType.HTML);
	}

	/** Bit 1 puts the table of headers above the body (set by default). */
	public void setHtmlFormatOptions(int htmlFormatOptions) {
		this.htmlFormatOptions = htmlFormatOptions;
	}
}
