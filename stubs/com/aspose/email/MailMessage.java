// Replacement written for this project (no registry serves this library): a mail message handed on to Angus Mail (jakarta.mail); saves EML, EMLX, MSG (see MapiMessage), MHTML and HTML.
package com.aspose.email;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A MIME message held in memory. Every failure is thrown as a RuntimeException that keeps its cause.
 */
public class MailMessage {
	private static final Session SESSION = Session.getInstance(new Properties());
	private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");
	MimeMessage mime;

	private MailMessage(InputStream in) throws MessagingException {
		mime = new MimeMessage(SESSION, in) {
			// A changed message keeps its Message-ID.
			@Override
			protected void updateMessageID() throws MessagingException {
				if (getHeader("Message-ID") == null) {
					super.updateMessageID();
				}
			}
		};
	}

	public static MailMessage load(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static MailMessage load(InputStream in) {
		try {
			return new MailMessage(in);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public void save(String path, SaveOptions options) {
		try (OutputStream out = new FileOutputStream(path)) {
			save(out, options);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void save(OutputStream out, SaveOptions options) {
		try {
			switch (options.type) {
			case EML:
				mime.writeTo(out);
				break;
			case EMLX:
				writeEmlx(out);
				break;
			case MSG:
				MapiMessage.fromMailMessage(this).writeMsg(out);
				break;
			default:
				// MHTML and HTML are the same page.
				writeHtml(out, !(options instanceof HtmlSaveOptions) || (((HtmlSaveOptions) options).htmlFormatOptions & 1) != 0);
			}
		} catch (IOException | MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The subject, "" when none. */
	public String getSubject() {
		try {
			String subject = mime.getSubject();
			return subject == null ? "" : subject;
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first From address, null when none. */
	public MailAddress getFrom() {
		try {
			Address[] from = mime.getFrom();
			return from == null || from.length == 0 ? null : new MailAddress((InternetAddress) from[0]);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public void setFrom(MailAddress from) {
		try {
			mime.setFrom(from.address);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public MailAddressCollection getTo() {
		return addresses(RecipientType.TO);
	}

	public void setTo(MailAddressCollection to) {
		try {
			mime.setRecipients(RecipientType.TO, to.stream().map(a -> a.address).toArray(InternetAddress[]::new));
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public MailAddressCollection getCC() {
		return addresses(RecipientType.CC);
	}

	public MailAddressCollection getBcc() {
		return addresses(RecipientType.BCC);
	}

	/** The Date header, null when none. */
	public Date getDate() {
		try {
			return mime.getSentDate();
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The parts that have a file name or an attachment disposition. */
	public AttachmentCollection getAttachments() {
		AttachmentCollection attachments = new AttachmentCollection();
		scan(new String[2], attachments);
		return attachments;
	}

	public boolean isDraft() {
		try {
			return mime.isSet(Flags.Flag.DRAFT) || "1".equals(mime.getHeader("X-Unsent", null));
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the message go; it is not used after this. */
	public void close() {
		mime = null;
	}

	/** The plain text and the HTML body (each null when missing). */
	String[] bodies() {
		String[] bodies = new String[2];
		scan(bodies, new AttachmentCollection());
		return bodies;
	}

	private void scan(String[] bodies, List<Attachment> attachments) {
		try {
			scan(mime, bodies, attachments);
		} catch (MessagingException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void scan(Part part, String[] bodies, List<Attachment> attachments) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				scan(multipart.getBodyPart(i), bodies, attachments);
			}
		} else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			// Any part with a file name is taken as an attachment, inline images included;
			// Aspose.Email keeps inline parts with a Content-ID in getLinkedResources instead.
			attachments.add(new Attachment(part));
		} else if (part.isMimeType("text/plain") && bodies[0] == null) {
			bodies[0] = part.getContent().toString();
		} else if (part.isMimeType("text/html") && bodies[1] == null) {
			bodies[1] = part.getContent().toString();
		}
	}

	private MailAddressCollection addresses(RecipientType type) {
		try {
			MailAddressCollection list = new MailAddressCollection();
			Address[] addresses = mime.getRecipients(type);
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				list.add(new MailAddress((InternetAddress) addresses[i]));
			}
			return list;
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	// Apple's layout: the byte count of the message, the message (LF line ends), a property list.
	private void writeEmlx(OutputStream out) throws IOException, MessagingException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mime.writeTo(bytes);
		byte[] message = bytes.toString(StandardCharsets.ISO_8859_1).replace("\r\n", "\n").getBytes(StandardCharsets.ISO_8859_1);
		Date sent = mime.getSentDate();
		int flags = (mime.isSet(Flags.Flag.SEEN) ? 1 : 0) | (mime.isSet(Flags.Flag.ANSWERED) ? 4 : 0) | (mime.isSet(Flags.Flag.FLAGGED) ? 16 : 0);
		out.write(String.format("%-10d\n", message.length).getBytes(StandardCharsets.US_ASCII));
		out.write(message);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n<dict>\n"
				+ (sent == null ? "" : "\t<key>date-sent</key>\n\t<real>" + sent.getTime() / 1000 + "</real>\n")
				+ "\t<key>flags</key>\n\t<integer>" + flags + "</integer>\n"
				+ "\t<key>subject</key>\n\t<string>" + escape(getSubject()) + "</string>\n"
				+ "</dict>\n</plist>\n").getBytes(StandardCharsets.UTF_8));
	}

	// One HTML page: a table of the headers, then the HTML body as it is or the plain text in <pre>.
	private void writeHtml(OutputStream out, boolean headers) throws IOException, MessagingException {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(escape(getSubject())).append("</title></head><body>\n");
		if (headers) {
			page.append("<table>\n");
			row(page, "From", InternetAddress.toUnicodeString(mime.getFrom()));
			row(page, "To", InternetAddress.toUnicodeString(mime.getRecipients(RecipientType.TO)));
			row(page, "Cc", InternetAddress.toUnicodeString(mime.getRecipients(RecipientType.CC)));
			row(page, "Subject", getSubject());
			row(page, "Date", mime.getHeader("Date", null));
			page.append("</table>\n<hr>\n");
		}
		String[] bodies = bodies();
		if (bodies[1] != null) {
			Matcher inner = BODY.matcher(bodies[1]);
			page.append(inner.find() ? inner.group(1) : bodies[1]);
		} else {
			page.append("<pre>").append(escape(bodies[0] == null ? "" : bodies[0])).append("</pre>");
		}
		out.write(page.append("\n</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void row(StringBuilder page, String name, String value) {
		if (value != null && !value.isEmpty()) {
			page.append("<tr><td><b>").append(name).append(":</b></td><td>").append(escape(value)).append("</td></tr>\n");
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
