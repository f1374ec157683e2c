/*
 * Drives the mail backup engines against an in-process GreenMail IMAP server on a dynamic port.
 * Each test builds the account's folders, sets the static fields of ImapEmailBackUp and
 * EmailWizardApplication that the engines read, runs one engine, and lists the files it wrote into
 * a fresh temp folder. The checks cover writing every folder, a chosen save format, resuming from
 * the UID that SqlLite stores, a date range, and a folder deleted after it was listed. Because the
 * engine settings live in static fields, each test sets the ones it needs before running.
 */
package com.belleNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.aspose.email.ImapFolderInfo;
import com.download.email.ImapEmailBackUp;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.main.EmailWizardApplication;
import com.main.MailAccounts;
import com.meldelix.ImapCredentials;
import com.meldelix.TestEmailClient;
import com.skipmigration.SqlLite;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The paged engines (EmailBackupProcess, EmailBackupProcessor, TestEmailClient) and the resume.
 */
class EmailBackupProcessTest {

	private static final String USER = "user@mail.example";

	/**
	 * dynamicPort avoids a fixed port, so the tests read the port back from
	 * greenMail.getImap().getPort().
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());

	private static GreenMailUser account(int messages) throws Exception {
		GreenMailUser user = MailAccounts.user(greenMail, USER);
		// Messages are numbered from 1, giving the subjects "Message 1" to "Message n" that the
		// expected file names use.
		for (int i = 1; i <= messages; i++) {
			MailAccounts.append(greenMail, user, "Work", "Message " + i, "body " + i, new Date(), 0);
		}
		return user;
	}

	/**
	 * Connects the engines' client as the window's start does; the saved files go to a fresh
	 * folder.
	 */
	private static ImapFolderInfo connect(String format) throws Exception {
		// The save format is passed here, e.g. "HTML" or "EML".
		MailAccounts.reset(greenMail, USER, format);
		// A new temp folder on each call, so saved() lists only the files from this run.
		ImapEmailBackUp.destinationFile = Files.createTempDirectory("folder").toFile();
		// Host and port point at GreenMail, but set imap.host and imap.port properties would still
		// take their place inside ImapCredentials.
		ImapEmailBackUp.credentials = new ImapCredentials.Builder(USER, MailAccounts.PASSWORD).setHost("127.0.0.1")
				.setPort(greenMail.getImap().getPort()).build();
		ImapEmailBackUp.inputImapServerReconnection();
		return ImapEmailBackUp.clientforimap_input.getFolderInfo(ImapEmailBackUp.iconnforimap_input, "Work");
	}

	private static String[] saved() {
		// Sorted because File.list() returns names in no fixed order; names start with the message
		// number, so "1_Message 1.html" comes first.
		String[] names = ImapEmailBackUp.destinationFile.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	void testEmailClientWritesEveryFolder() throws Exception {
		GreenMailUser user = account(3);
		// A folder with a child, and a folder listed after it
		MailAccounts.append(greenMail, user, "Projects", "Plan", "plan", new Date(), 0);
		MailAccounts.append(greenMail, user, "Projects.Alpha", "Alpha", "alpha", new Date(), 0);
		MailAccounts.append(greenMail, user, "Zlater", "Later", "later", new Date(), 0);
		MailAccounts.reset(greenMail, USER, "EML");
		TestEmailClient.path = Files.createTempDirectory("DataBase").toString();
		// ImapCredentials reads these properties, so the account that TestEmailClient.main builds
		// reaches GreenMail instead of its own host.
		System.setProperty("imap.host", "127.0.0.1");
		System.setProperty("imap.port", String.valueOf(greenMail.getImap().getPort()));
		try {
			TestEmailClient.main(new String[0]);
		} finally {
			// Cleared in finally, so later tests are not sent to this port.
			System.clearProperty("imap.host");
			System.clearProperty("imap.port");
		}
		// An empty INBOX still gets its folder, with 0 files; Work holds the three messages from
		// account(3), one file each.
		assertEquals(0, new File(TestEmailClient.path, "INBOX").list().length);
		assertEquals(3, new File(TestEmailClient.path, "Work").list().length);
		// Dotted names stay single directory names, e.g. "Projects.Alpha" is not nested under
		// Projects.
		for (String folder : new String[] { "Projects", "Projects.Alpha", "Zlater" }) {
			assertEquals(1, new File(TestEmailClient.path, folder).list().length, folder);
		}
	}

	@Test
	void emailBackupProcessorSavesAFolderInTheChosenFormat() throws Exception {
		account(3);
		ImapFolderInfo folder = connect("HTML");
		EmailBackupProcessor.getInstance().processEmailBackup(folder, ImapEmailBackUp.clientforimap_input);
		// Files are numbered by position and named by subject, with the chosen format's extension.
		assertArrayEquals(new String[] { "1_Message 1.html", "2_Message 2.html", "3_Message 3.html" }, saved());
	}

	@Test
	void skipMigrationSavesOnlyTheNewMessages() throws Exception {
		GreenMailUser user = account(3);
		ImapFolderInfo folder = connect("EML");
		// checkFolder sets TableName and currentRowId for Work, so the first full run stores its
		// last UID in that row.
		SqlLite.checkFolder(USER, "Work");
		EmailBackupProcess.getInstance(ImapEmailBackUp.clientforimap_input, folder, ImapEmailBackUp.iconnforimap_input)
				.processEmailBackup();
		assertEquals(3, saved().length);

		// The old messages are gone from the server: the page of new ones does not hold the stored UID
		greenMail.getManagers().getImapHostManager().getFolder(user, "Work").deleteAllMessages();
		// IMAP UIDs only go up, so the new messages get UIDs above the stored one, while the
		// stored UID itself is gone from the server.
		MailAccounts.append(greenMail, user, "Work", "Message 4", "body 4", new Date(), 0);
		MailAccounts.append(greenMail, user, "Work", "Message 5", "body 5", new Date(), 0);
		folder = connect("EML");
		// With skipMigration on, only messages after the stored UID are saved; numbering starts
		// again at 1 in the new destination folder.
		EmailWizardApplication.skipMigration.setSelected(true);
		// Called again so the run uses the existing Work row of the same table, and
		// doesFolderExisted is now true.
		SqlLite.checkFolder(USER, "Work");
		EmailBackupProcessor.getInstance().processEmailBackup(folder, ImapEmailBackUp.clientforimap_input);
		assertArrayEquals(new String[] { "1_Message 4.eml", "2_Message 5.eml" }, saved());
	}

	@Test
	void dateFilterSavesOnlyTheRange() throws Exception {
		GreenMailUser user = MailAccounts.user(greenMail, USER);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Three messages: one before the range set below, one inside it and one after it.
		for (String sent : new String[] { "2024-01-10", "2024-03-15", "2024-06-01" }) {
			MailAccounts.append(greenMail, user, "Work", "Sent " + sent, "body", day.parse(sent), 0);
		}
		ImapFolderInfo folder = connect("EML");
		EmailWizardApplication.rdbtnDateFilter.setSelected(true);
		EmailWizardApplication.start_dateChooser.setDate(day.parse("2024-03-01"));
		EmailWizardApplication.end_dateChooser.setDate(day.parse("2024-04-01"));
		EmailBackupProcess.getInstance(ImapEmailBackUp.clientforimap_input, folder, ImapEmailBackUp.iconnforimap_input)
				.processEmailBackup();
		assertArrayEquals(new String[] { "1_Sent 2024-03-15.eml" }, saved());
	}

	@Test
	void aFolderRemovedAfterTheListingEndsItsBackup() throws Exception {
		GreenMailUser user = account(1);
		ImapFolderInfo folder = connect("EML");
		// The mailbox is deleted after its folder info was taken, so the engine is given info for
		// a folder that no longer exists.
		greenMail.getManagers().getImapHostManager().deleteMailbox(user, "Work");
		// Not restarted again and again: the folder can't be read, and the next one is due
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> EmailBackupProcess
				.getInstance(ImapEmailBackUp.clientforimap_input, folder, ImapEmailBackUp.iconnforimap_input).processEmailBackup());
		assertEquals(0, saved().length);
	}

}
