// Replacement written for this project (no registry serves this library): appends messages to an mbox file in the mboxrd format.
package com.aspose.email;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class MboxrdStorageWriter {
	private static final DateTimeFormatter ASCTIME = DateTimeFormatter.ofPattern("EEE MMM ppd HH:mm:ss yyyy", Locale.ENGLISH);
	private final OutputStream out;

	public MboxrdStorageWriter(String path, boolean append) {
		try {
			out = new FileOutputStream(path, append);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A "From " line, the message with LF line ends and every ^>*From line given one more '>', a blank line. */
	public synchronized void writeMessage(MailMessage msg) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		msg.save(bytes, SaveOptions.getDefaultEml());
		String text = bytes.toString(StandardCharsets.ISO_8859_1).replace("\r\n", "\n").replaceAll("(?m)^(>*From )", ">$1");
		MailAddress from = msg.getFrom();
		Date date = msg.getDate() == null ? new Date() : msg.getDate();
		String entry = "From " + (from == null ? "MAILER-DAEMON" : from.getAddress()) + " " + ASCTIME.format(date.toInstant().atZone(ZoneOffset.UTC))
				+ "\n" + text + (text.endsWith("\n") ? "" : "\n") + "\n";
		try {
			out.write(entry.getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void dispose() {
		try {
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
