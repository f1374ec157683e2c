// Replacement written for this project (no registry serves this library): a mail message handed on to Angus Mail (jakarta.mail MimeMessage).
package com.chilkatsoft;

import jakarta.mail.Address;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class CkEmail {
	private static final Session SESSION = Session.getInstance(new Properties());
	MimeMessage msg;

	private interface Call<T> {
		T run() throws Exception;
	}

	/** Chilkat style: a failure gives the fallback value, no exception. */
	private static <T> T get(Call<T> call, T fallback) {
		try {
			T v = call.run();
			return v == null ? fallback : v;
		} catch (Exception e) {
			// The exception is dropped here, so a caller cannot learn why a call failed, unlike
			// Chilkat, whose objects keep the reason in LastErrorText.
			return fallback;
		}
	}

	public boolean SetFromMimeBytes(byte[] mime) {
		return get(() -> {
			msg = new MimeMessage(SESSION, new ByteArrayInputStream(mime));
			return true;
		}, false);
	}

	public boolean SaveEml(String path) {
		return get(() -> {
			try (OutputStream out = Files.newOutputStream(Paths.get(path))) {
				msg.writeTo(out);
			}
			return true;
		}, false);
	}

	public String subject() {
		return get(() -> msg.getSubject(), "");
	}

	public String fromAddress() {
		return get(() -> ((InternetAddress) msg.getFrom()[0]).getAddress(), null);
	}

	/** The Date header in the local zone, e.g. "Tue, 05 Mar 2024 10:00:00 +0100". */
	public String localDateStr() {
		return get(() -> {
			Date d = msg.getSentDate();
			return d == null ? null : new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(d);
		}, null);
	}

	/** The text/plain body, else the HTML body without its tags. */
	public String getPlainTextBody() {
		return get(() -> {
			String text = text(msg, "text/plain");
			if (text != null) {
				return text;
			}
			text = text(msg, "text/html");
			return text == null ? null : text.replaceAll("(?is)<(style|script)\\b.*?</\\1\\s*>", "")
					.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</tr>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
					.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		}, null);
	}

	private static String text(Part p, String type) throws Exception {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String t = text(mp.getBodyPart(i), type);
				if (t != null) {
					return t;
				}
			}
		} else if (p.isMimeType(type) && !isAttachment(p)) {
			return p.getContent().toString();
		}
		return null;
	}

	private Address[] recipients(RecipientType type) {
		return get(() -> msg.getRecipients(type), new Address[0]);
	}

	private String addr(RecipientType type, int i) {
		return get(() -> ((InternetAddress) recipients(type)[i]).getAddress(), null);
	}

	public int get_NumTo() {
		return recipients(RecipientType.TO).length;
	}

	public int get_NumCC() {
		return recipients(RecipientType.CC).length;
	}

	public int get_NumBcc() {
		return recipients(RecipientType.BCC).length;
	}

	public String GetToAddr(int index) {
		return addr(RecipientType.TO, index);
	}

	public String GetCcAddr(int index) {
		return addr(RecipientType.CC, index);
	}

	public String GetBccAddr(int index) {
		return addr(RecipientType.BCC, index);
	}

	private static boolean isAttachment(Part p) throws Exception {
		return p.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition());
	}

	private static void attachments(Part p, List<Part> out) throws Exception {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				attachments(mp.getBodyPart(i), out);
			}
		} else if (isAttachment(p)) {
			out.add(p);
		}
	}

	private List<Part> attachments() {
		List<Part> out = new ArrayList<>();
		return get(() -> {
			attachments(msg, out);
			return out;
		}, out);
	}

	public int get_NumAttachments() {
		return attachments().size();
	}

	public String GetAttachmentFilename(int index) {
		return get(() -> {
			String name = attachments().get(index).getFileName();
			return name != null && name.contains("=?") ? MimeUtility.decodeText(name) : name;
		}, null);
	}

	public byte[] GetAttachmentData(int index) {
		return get(() -> attachments().get(index).getInputStream().readAllBytes(), null);
	}

	/** Removes attachment parts, or with related the parts after the first of each multipart/related. */
	private static void drop(Part p, boolean related) throws Exception {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = mp.getCount() - 1; i >= 0; i--) {
				Part child = mp.getBodyPart(i);
				if (related ? i > 0 && p.isMimeType("multipart/related") : !child.isMimeType("multipart/*") && isAttachment(child)) {
					mp.removeBodyPart(i);
				} else {
					drop(child, related);
				}
			}
		}
	}

	/** Writes the changes into the MIME, keeping the Message-ID. */
	private void changed() throws Exception {
		String id = msg.getMessageID();
		msg.saveChanges();
		if (id != null) {
			msg.setHeader("Message-ID", id);
		}
	}

	public void DropAttachments() {
		get(() -> {
			drop(msg, false);
			changed();
			return null;
		}, null);
	}

	public void DropRelatedItems() {
		get(() -> {
			drop(msg, true);
			changed();
			return null;
		}, null);
	}

	/** File names that carry a directory keep only their last part. */
	public void RemoveAttachmentPaths() {
		get(() -> {
			boolean any = false;
			for (Part p : attachments()) {
				String name = p.getFileName();
				if (name != null && name.matches(".*[/\\\\].*")) {
					p.setFileName(name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1));
					any = true;
				}
			}
			if (any) {
				changed();
			}
			return null;
		}, null);
	}
}
