// Replacement written for this project (no served package writes MSG): a message's MAPI properties; its MSG save is a small OLE2 file (POI POIFS) holding the main MSG property streams, recipients and attachments, readable by POI's hsmf MAPIMessage.
package com.aspose.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndianOutputStream;

public class MapiMessage {
	private final String subject;
	private final String body;
	private final String bodyHtml;
	private final String sender;
	private final Date deliveryTime;
	private final List<MapiRecipient> recipients = new ArrayList<>();
	private final List<Attachment> attachments;
	/** The original MIME, for the PST stand-in. */
	final byte[] mime;

	private MapiMessage(MailMessage msg) {
		String[] bodies = msg.bodies();
		subject = msg.getSubject();
		bodyHtml = bodies[1];
		body = bodies[0] != null ? bodies[0]
				: bodyHtml == null ? "" : bodyHtml.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>|<[^>]+>", "");
		MailAddress from = msg.getFrom();
		sender = from == null ? "" : from.getAddress();
		deliveryTime = msg.getDate();
		add(1, msg.getTo());
		add(2, msg.getCC());
		add(3, msg.getBcc());
		attachments = msg.getAttachments();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		msg.save(bytes, SaveOptions.getDefaultEml());
		mime = bytes.toByteArray();
	}

	public static MapiMessage fromMailMessage(MailMessage msg) {
		return new MapiMessage(msg);
	}

	public String getSubject() {
		return subject;
	}

	/** The plain text body (the HTML without tags when there is no text part). */
	public String getBody() {
		return body;
	}

	/** The HTML body, null when none. */
	public String getBodyHtml() {
		return bodyHtml;
	}

	public String getSenderEmailAddress() {
		return sender;
	}

	/** To (type 1), then Cc (2), then Bcc (3). */
	public List<MapiRecipient> getRecipients() {
		return recipients;
	}

	/** The Date header, null when none. */
	public Date getDeliveryTime() {
		return deliveryTime;
	}

	private void add(int type, MailAddressCollection addresses) {
		for (MailAddress address : addresses) {
			recipients.add(new MapiRecipient(type, address.getAddress(), address.getDisplayName()));
		}
	}

	private String displayList(int type) {
		StringBuilder list = new StringBuilder();
		for (MapiRecipient recipient : recipients) {
			if (recipient.getRecipientType() == type) {
				list.append(list.length() > 0 ? "; " : "").append(recipient.displayName());
			}
		}
		return list.toString();
	}

	void writeMsg(OutputStream out) throws IOException {
		try (POIFSFileSystem fs = new POIFSFileSystem()) {
			DirectoryEntry root = fs.getRoot();
			text(root, 0x001A, "IPM.Note");
			text(root, 0x0037, subject);
			text(root, 0x1000, body);
			if (bodyHtml != null) {
				text(root, 0x1013, bodyHtml);
			}
			text(root, 0x0C1F, sender);
			text(root, 0x0E04, displayList(1));
			text(root, 0x0E03, displayList(2));
			text(root, 0x0E02, displayList(3));
			// Message flags: read; then the submit and delivery times as FILETIME.
			long time = deliveryTime == null ? 0 : (deliveryTime.getTime() + 11644473600000L) * 10000;
			props(root, new int[] {recipients.size(), attachments.size(), recipients.size(), attachments.size()},
					deliveryTime == null ? new long[] {0x0E070003, 1} : new long[] {0x0E070003, 1, 0x00390040, time, 0x0E060040, time});
			for (int i = 0; i < recipients.size(); i++) {
				MapiRecipient recipient = recipients.get(i);
				DirectoryEntry dir = root.createDirectory(String.format("__recip_version1.0_#%08X", i));
				text(dir, 0x3001, recipient.displayName());
				text(dir, 0x3002, "SMTP");
				text(dir, 0x3003, recipient.getEmailAddress());
				props(dir, new int[0], 0x0C150003, recipient.getRecipientType());
			}
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				DirectoryEntry dir = root.createDirectory(String.format("__attach_version1.0_#%08X", i));
				text(dir, 0x3707, attachment.getName());
				dir.createDocument("__substg1.0_37010102", attachment.getContentStream());
				props(dir, new int[0], 0x37050003, 1);
			}
			fs.writeFilesystem(out);
		}
	}

	// A Unicode string property stream.
	private static void text(DirectoryEntry dir, int id, String value) throws IOException {
		dir.createDocument(String.format("__substg1.0_%04X001F", id), new ByteArrayInputStream((value == null ? "" : value).getBytes(StandardCharsets.UTF_16LE)));
	}

	// The property stream: 8 reserved bytes (the message adds its counts and 8 more), then 16-byte entries of tag, flags, value.
	private static void props(DirectoryEntry dir, int[] counts, long... tagsAndValues) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LittleEndianOutputStream out = new LittleEndianOutputStream(bytes);
		out.writeLong(0);
		for (int count : counts) {
			out.writeInt(count);
		}
		if (counts.length > 0) {
			out.writeLong(0);
		}
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			out.writeInt((int) tagsAndValues[i]);
			out.writeInt(6);
			out.writeLong(tagsAndValues[i + 1]);
		}
		dir.createDocument("__properties_version1.0", new ByteArrayInputStream(bytes.toByteArray()));
	}
}
