// Replacement written for this project (no registry serves this library): one attached part of a message, handed on to Angus Mail (jakarta.mail).
package com.aspose.email;

import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeUtility;

import java.io.IOException;
import java.io.InputStream;

public class Attachment {
	private final Part part;

	Attachment(Part part) {
		this.part = part;
	}

	/** The decoded file name, null when the part has none. */
	public String getName() {
		try {
			String name = part.getFileName();
			return name == null ? null : MimeUtility.decodeText(name);
		} catch (MessagingException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The decoded content. */
	public InputStream getContentStream() {
		try {
			return part.getInputStream();
		} catch (MessagingException | IOException e) {
			throw new RuntimeException(e);
		}
	}
}
