/*
 * Runs the iCloud_Mail source of EmailWizardApplication.runBackup against GreenMail and checks the
 * files written for each output format and option. The last test calls LoginIcloud and
 * CkImapMigration directly to check reconnecting and a missing folder. account fills Work with two
 * dated messages. backup resets the controls through MailAccounts.reset and then selects the
 * source. text and pixels read the results back with PDFBox, POI or ImageIO. Per-message files go
 * in a subfolder named after the mail folder, and each name starts with its index from 0, then an
 * underscore, then the subject.
 */
package lannolor.Icloud.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ixdavik.FileFormat;
import com.main.EmailWizardApplication;
import com.main.MailAccounts;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * CkImapMigration.backupMails through CkImapWord, started as the window starts an iCloud_Mail
 * source.
 */
class CkImapMigrationTest {

	private static final String USER = "user@mail.example";

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());

	private static GreenMailUser account() throws Exception {
		GreenMailUser user = MailAccounts.user(greenMail, USER);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The fixed dates give the date filter and the naming convention known days: 2024-03-15
		// falls outside the May window used later and 2024-05-20 falls inside it.
		MailAccounts.append(greenMail, user, "Work", "Hello plain", "plain words", day.parse("2024-03-15"), 0);
		MailAccounts.append(greenMail, user, "Work", "With file", "attached words", day.parse("2024-05-20"), 100);
		return user;
	}

	private static File backup(String format) throws Exception {
		File destination = MailAccounts.reset(greenMail, USER, format);
		// reset leaves the source combo box alone, so the source is chosen here after each reset.
		EmailWizardApplication.comboBox_source.setSelectedItem("iCloud_Mail");
		return destination;
	}

	private static String text(File file) throws Exception {
		String name = file.getName();
		if (name.endsWith(".pdf")) {
			try (PDDocument pdf = Loader.loadPDF(file)) {
				return new PDFTextStripper().getText(pdf);
			}
		} else if (name.endsWith(".docx") || name.endsWith(".docm")) {
			try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(file)))) {
				// The check works both ways: a .docm file must have a macro-enabled content type
				// and a .docx file must not.
				assertEquals(name.endsWith(".docm"), extractor.getDocument().getPackagePart().getContentType().contains("macroEnabled"), name);
				return extractor.getText();
			}
		} else if (name.endsWith(".msg")) {
			try (MAPIMessage msg = new MAPIMessage(file)) {
				// The subject and text body are joined, so a single contains check can look at
				// both.
				return msg.getSubject() + msg.getTextBody();
			}
		}
		// Any other format is read as plain text.
		return Files.readString(file.toPath());
	}

	/** The pixels of an image, some of them dark: text was drawn. */
	private static int[] pixels(File file) throws Exception {
		BufferedImage image = ImageIO.read(file);
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		// getRGB returns ARGB integers, so p & 0xff is the blue channel. A value below 128 counts
		// as dark, and at least one dark pixel is required.
		assertTrue(Arrays.stream(pixels).anyMatch(p -> (p & 0xff) < 128), file.getName());
		return pixels;
	}

	@Test
	void everyOfferedFormatWritesTheMessages() throws Exception {
		account();
		// Every format offered is tried. A name not matched below falls into the last branch,
		// which expects readable files named index_subject.extension.
		for (String format : FileFormat.fileFormatOutput) {
			File destination = backup(format);
			EmailWizardApplication.runBackup();
			File work = new File(destination, "Work");
			if (format.equals("PST") || format.equals("MBOX")) {
				// PST writes one Backup.pst for all folders, while MBOX writes Work.mbox at the
				// top of the destination.
				File store = new File(destination, format.equals("PST") ? "Backup.pst" : "Work.mbox");
				String content = Files.readString(store.toPath());
				assertTrue(content.contains("plain words") && content.contains("attached words"), format);
			} else if (format.equals("CSV")) {
				String csv = Files.readString(new File(work, "Work.csv").toPath());
				// CSV writes one file per folder that starts with a header row, and saves the
				// attachment beside it with the message's index 1 as its prefix.
				assertTrue(csv.startsWith("From,To,Cc,Bcc,Subject,Date,Body") && csv.contains("Hello plain"), csv);
				assertTrue(new File(work, "1_notes.txt").exists());
			} else if (format.equals("PNG") || format.equals("JPEG")) {
				String extension = "." + format.toLowerCase();
				// The two images must differ, so each one must show the content of its own
				// message.
				assertFalse(Arrays.equals(pixels(new File(work, "0_Hello plain" + extension)), pixels(new File(work, "1_With file" + extension))), format);
			} else {
				String extension = "." + format.toLowerCase();
				assertTrue(text(new File(work, "0_Hello plain" + extension)).contains("plain words"), format);
				assertTrue(text(new File(work, "1_With file" + extension)).contains("attached words"), format);
				if (format.equals("PDF")) {
					try (PDDocument pdf = Loader.loadPDF(new File(work, "1_With file.pdf"))) {
						// A PDF carries the attachment as an embedded file named notes.txt.
						assertTrue(pdf.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().containsKey("notes.txt"));
					}
				} else if (format.equals("HTML")) {
					// HTML writes the attachment as a separate file next to the page.
					assertTrue(new File(work, "1_notes.txt").exists());
				}
			}
		}
	}

	@Test
	void optionsFilterWhatIsSaved() throws Exception {
		GreenMailUser user = account();
		// The third message repeats the first one's subject and body on a different date. With the
		// options below ticked, only two files must remain.
		MailAccounts.append(greenMail, user, "Work", "Hello plain", "plain words", new Date(), 0);
		File destination = backup("EML");
		EmailWizardApplication.chckbxSkipDuplicate.setSelected(true);
		EmailWizardApplication.chckbxSkip_Sub.setSelected(true);
		EmailWizardApplication.chckbxRemove_Attachment.setSelected(true);
		EmailWizardApplication.runBackup();
		String[] names = new File(destination, "Work").list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "0_Hello plain.eml", "1_With file.eml" }, names);
		// With attachment removal ticked, the attachment's file name must not appear in the saved
		// EML.
		assertFalse(Files.readString(new File(destination, "Work/1_With file.eml").toPath()).contains("notes.txt"));

		destination = backup("EML");
		EmailWizardApplication.chckbxNamingconvention.setSelected(true);
		EmailWizardApplication.rdbtnDateFilter.setSelected(true);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The window from 1 May to 1 June keeps only the 2024-05-20 message, which is then
		// numbered 0.
		EmailWizardApplication.start_dateChooser.setDate(day.parse("2024-05-01"));
		EmailWizardApplication.end_dateChooser.setDate(day.parse("2024-06-01"));
		EmailWizardApplication.runBackup();
		names = new File(destination, "Work").list();
		assertEquals(1, names.length);
		// The naming convention puts the date right after the index, as in "0_2024-05-20 ", and
		// the subject stays at the end of the name.
		assertTrue(names[0].startsWith("0_2024-05-20 ") && names[0].endsWith("_With file.eml"), names[0]);
	}

	@Test
	void aMessageThatFailsIsSkippedAndTheRunGoesOn() throws Exception {
		GreenMailUser user = account();
		// This message is parsed from raw text that has only a Subject header.
		jakarta.mail.internet.MimeMessage undated = new jakarta.mail.internet.MimeMessage(
				jakarta.mail.Session.getInstance(new java.util.Properties()),
				new java.io.ByteArrayInputStream("Subject: No date\r\n\r\nno date here\r\n".getBytes()));
		greenMail.getManagers().getImapHostManager().getFolder(user, "Work").appendMessage(undated,
				new jakarta.mail.Flags(), new Date());
		MailAccounts.append(greenMail, user, "Work", "After", "after words", new Date(), 0);
		File destination = backup("EML");
		EmailWizardApplication.chckbxNamingconvention.setSelected(true);
		EmailWizardApplication.runBackup();
		// Work holds four messages. Three files means exactly one was not written, and "After",
		// which follows the undated message, was still saved.
		assertEquals(3, new File(destination, "Work").list().length);
		assertTrue(EmailWizardApplication.textPane_log.getText().contains("Backup finished"));
	}

	@Test
	void aLostSessionIsOpenedAgainThroughLoginIcloud() throws Exception {
		account();
		File destination = backup("EML");
		// backupMails is called directly here, not through runBackup, so the download table is
		// given one row and rownCount is set to 0 first.
		EmailWizardApplication.modelDownloading.setRowCount(1);
		EmailWizardApplication.rownCount = 0;
		LoginIcloud.loginInput("127.0.0.1", greenMail.getImap().getPort(), USER, MailAccounts.PASSWORD);
		// The session that loginInput opened is closed before the backup, so the two files written
		// show that backupMails opened it again.
		CkImapMigration.imap_Input.Disconnect();
		new CkImapMigration(CkImapMigration.imap_Input, "Work", destination, destination).backupMails();
		// With these arguments the .eml files are written at the top of destination, not in a Work
		// subfolder.
		assertEquals(2, destination.list((d, name) -> name.endsWith(".eml")).length);
		// A folder gone from the server after the listing is left behind, and the run goes on
		new CkImapMigration(CkImapMigration.imap_Input, "Gone", destination, destination).backupMails();
		// The missing folder must be logged and must not throw out of backupMails.
		assertTrue(EmailWizardApplication.textPane_log.getText().contains("Folder not read: Gone"));
	}

}
