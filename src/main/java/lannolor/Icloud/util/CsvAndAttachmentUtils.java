/*
 * Static helpers for exporting messages. They turn the window's two date choosers into IMAP search
 * dates, load EML files as Aspose MailMessages, and write the attachments of a MailMessage or a
 * Chilkat CkEmail into a folder under a numeric prefix. They also fill one Workbook row per
 * CkEmail, with each address list joined by commas. No method keeps state of its own.
 */
package lannolor.Icloud.util;

import com.aspose.cells.Workbook;
import com.aspose.email.Attachment;
import com.aspose.email.MailMessage;
import com.aspose.words.Document;
import com.chilkatsoft.CkEmail;
import com.chilkatsoft.CkImap;
import com.main.EmailWizardApplication;
import com.meldelix.TestEmailClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.IntFunction;

public class CsvAndAttachmentUtils {

	/**
	 * IMAP search dates, e.g. "1-May-2024"; month names are English whatever the locale.
	 */
	private static String imapDate(Date date) {
		// A new formatter is made for each call, because SimpleDateFormat holds mutable state and
		// one shared instance could not serve concurrent calls.
		return new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH).format(date);
	}

	public static String start_Date() {
		// The chooser is read on each call, so the range follows the user's latest choice; a
		// chosen 15th of March gives "15-Mar-" followed by the year.
		return imapDate(EmailWizardApplication.start_dateChooser.getDate());
	}

	public static String end_Date() {
		return imapDate(EmailWizardApplication.end_dateChooser.getDate());
	}

	public static MailMessage convertCkMsg_MailMessage(String emlPath) {
		return MailMessage.load(emlPath);
	}

	public static Document convertMSGToDocument(MailMessage msg) throws Exception {
		return TestEmailClient.convertMSGToDocument(msg);
	}

	/**
	 * Writes each named attachment into dir as "count_name".
	 */
	public static void saveMessageAttachment(MailMessage msg, int count, String dir) {
		for (Attachment attachment : msg.getAttachments()) {
			// Nameless attachments are skipped, null as well as empty, because the file name is
			// built from the attachment's name.
			if (attachment.getName() == null || attachment.getName().isEmpty()) {
				continue;
			}
			// try-with-resources closes each content stream even when the copy fails.
			try (InputStream in = attachment.getContentStream()) {
				// new File(name).getName() keeps only the last path part, so "a/b.pdf" is written
				// to dir as "count_b.pdf". REPLACE_EXISTING overwrites an earlier file of that
				// name instead of failing.
				Files.copy(in, new File(dir, count + "_" + new File(attachment.getName()).getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// A failed attachment is only logged, and the loop goes on with the next one.
				CkImapMigration.logger.error("Attachment not saved: " + attachment.getName(), e);
			}
		}
	}

	/**
	 * Writes each attachment of the message beside the CSV as "i_name".
	 */
	public static void saveCkEmailAttachment(CkImap imap, CkEmail email, String dir, int i) throws IOException {
		// Unlike saveMessageAttachment, a write error is not caught here: the IOException ends the
		// loop and reaches the caller.
		for (int k = 0; k < email.get_NumAttachments(); k++) {
			String name = new File(email.GetAttachmentFilename(k)).getName();
			// Files.write creates or truncates the target, so a second attachment with the same
			// name and number replaces the first.
			Files.write(new File(dir, i + "_" + name).toPath(), email.GetAttachmentData(k));
		}
	}

	/**
	 * One row: from, to, cc, bcc, subject, date, body, in CSVUtils' header order.
	 */
	public static Workbook saveCSVEmailandTask(Workbook workbook, int row, CkEmail email) {
		// A null plain-text body becomes an empty cell; the other fields are put in as returned.
		String body = email.getPlainTextBody();
		String[] values = { email.fromAddress(), ckImapTo(email), ckImapCC(email), ckImapBCC(email), email.subject(),
				email.localDateStr(), body == null ? "" : body };
		for (int i = 0; i < values.length; i++) {
			workbook.putValue(row, i, values[i]);
		}
		return workbook;
	}

	public static String ckImapTo(CkEmail email) {
		return join(email.get_NumTo(), email::GetToAddr);
	}

	public static String ckImapCC(CkEmail email) {
		return join(email.get_NumCC(), email::GetCcAddr);
	}

	public static String ckImapBCC(CkEmail email) {
		return join(email.get_NumBcc(), email::GetBccAddr);
	}

	/**
	 * Reads addresses 0 to count-1 through the given getter and joins them with ", ". Two To
	 * addresses give "a@x, b@y", and a count of 0 gives "".
	 */
	private static String join(int count, IntFunction<String> address) {
		String[] addresses = new String[count];
		for (int i = 0; i < count; i++) {
			addresses[i] = address.apply(i);
		}
		return String.join(", ", addresses);
	}

}
