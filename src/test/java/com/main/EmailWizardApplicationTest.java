/*
 * Drives EmailWizardApplication end to end against an in-process GreenMail IMAP server through its
 * static Swing controls and its runBackup and runBackupSignedIn entry points. Each test fills a
 * source account with MailAccounts.append and calls MailAccounts.reset to untick the options,
 * point the source fields at GreenMail and make a fresh destination folder. It then ticks its own
 * options and runs a backup. The tests check the files written, the rows of modelDownloading, the
 * log pane, the target mailbox, or the folders and messages posted to a GraphStandIn server. The
 * controls are shared static fields, so every test resets them before setting its own.
 */
package com.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.HotmailTest.auth.HotmailAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.standin.GraphStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The Start button's dispatch (runBackup) against GreenMail, as a user would run it.
 */
class EmailWizardApplicationTest {

	/**
	 * The server listens on a dynamic port. reset copies greenMail.getImap().getPort() into the
	 * port field, so no test hard-codes a port.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());

	/**
	 * Builds the source layout that the counts in the tests rely on. INBOX holds one message and
	 * Work holds two, three in all. Only "With file" carries the 100-character notes.txt
	 * attachment.
	 */
	private static GreenMailUser source() throws Exception {
		GreenMailUser user = MailAccounts.user(greenMail, "user@mail.example");
		MailAccounts.append(greenMail, user, "INBOX", "Plain one", "first body", new Date(), 0);
		MailAccounts.append(greenMail, user, "Work", "With file", "second body", new Date(), 100);
		MailAccounts.append(greenMail, user, "Work", "Another", "third body", new Date(), 0);
		return user;
	}

	/**
	 * Returns the names in dir that end with extension. File.list returns null when dir is not a
	 * directory, so a missing folder fails the caller instead of counting as zero.
	 */
	private static String[] files(File dir, String extension) {
		return dir.list((d, name) -> name.endsWith(extension));
	}

	private static int count(String text, String part) {
		// The limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the
		// number of occurrences. For example, "a X b X" split on "X" gives ["a ", " b ", ""],
		// which counts as 2. The part is a regex, and the bodies passed here contain no special
		// characters.
		return text.split(part, -1).length - 1;
	}

	@Test
	void imapSourceSavesEachMessageInTheChosenFormat() throws Exception {
		source();
		// reset never touches the source combo box, so setting it once before the loop holds for
		// both formats.
		EmailWizardApplication.comboBox_source.setSelectedItem("IMAP");
		for (String format : new String[] { "PDF", "EML" }) {
			// A new destination for each format keeps the PDF and EML outputs apart, so each count
			// sees only one run.
			File destination = MailAccounts.reset(greenMail, "user@mail.example", format);
			EmailWizardApplication.runBackup();
			String extension = "." + format.toLowerCase();
			assertEquals(1, files(new File(destination, "INBOX"), extension).length);
			assertEquals(2, files(new File(destination, "Work"), extension).length);
			// reset does not clear modelDownloading, so finding two rows on the second pass also
			// shows that runBackup does not keep the rows of the earlier run. Within each row,
			// column 1 must equal column 2 once the run ends.
			assertEquals(2, EmailWizardApplication.modelDownloading.getRowCount());
			for (int row = 0; row < 2; row++) {
				assertEquals(EmailWizardApplication.modelDownloading.getValueAt(row, 1),
						EmailWizardApplication.modelDownloading.getValueAt(row, 2));
			}
		}
	}

	@Test
	void icloudSourceSplitsPstBySize() throws Exception {
		GreenMailUser user = source();
		for (int i = 0; i < 3; i++) {
			// Three messages with 700,000-character attachments add about 2.1 MB against the 1 MB
			// split size set below. The test expects exactly one extra part.
			MailAccounts.append(greenMail, user, "Big", "Big " + i, "large body", new Date(), 700_000);
		}
		EmailWizardApplication.comboBox_source.setSelectedItem("iCloud_Mail");
		File destination = MailAccounts.reset(greenMail, "user@mail.example", "PST");
		// Options left ticked on the IMAP destination side have no effect once "Save as" is chosen
		EmailWizardApplication.rdbtnImapDestination.setSelected(true);
		EmailWizardApplication.chckbxRemove_Attachment_1.setSelected(true);
		EmailWizardApplication.chckbxSkipDuplicate_1.setSelected(true);
		EmailWizardApplication.chckbxSkip_subject_1.setSelected(true);
		EmailWizardApplication.rdbtnFileDestination.setSelected(true);
		EmailWizardApplication.checkBoxSplitPst.setSelected(true);
		EmailWizardApplication.radioButtonMB.setSelected(true);
		EmailWizardApplication.spinner_MB.setValue(1);
		EmailWizardApplication.runBackup();
		// The first part keeps the name Backup.pst. The next part is named with a "(0) " prefix
		// and ends in "-Backup.pst".
		String first = Files.readString(new File(destination, "Backup.pst").toPath());
		String[] split = files(destination, "-Backup.pst");
		assertEquals(1, split.length);
		assertTrue(split[0].startsWith("(0) "));
		String second = Files.readString(new File(destination, split[0]).toPath());
		// "Big 0" must be in the first part and "Big 2" in the second, and the INBOX message may
		// be in either part.
		assertTrue(first.contains("Big 0") && second.contains("Big 2") && (first + second).contains("first body"));
	}

	@Test
	void skipMigrationAddsTheNewMessagesToTheEarlierMboxAndPst() throws Exception {
		EmailWizardApplication.comboBox_source.setSelectedItem("IMAP");
		// Each format gets its own account, so the messages from the MBOX pass never reach the PST
		// store.
		for (String format : new String[] { "MBOX", "PST" }) {
			GreenMailUser user = MailAccounts.user(greenMail, format + "@mail.example");
			MailAccounts.append(greenMail, user, "Work", "Old", "old body", new Date(), 0);
			// "Later" exists but is empty at the first run. This checks that a folder with nothing
			// saved yet is still picked up on the second run.
			greenMail.getManagers().getImapHostManager().createMailbox(user, "Later");
			File destination = MailAccounts.reset(greenMail, user.getEmail(), format);
			// reset unticks skipMigration, so it is ticked after reset and stays ticked for both
			// runs.
			EmailWizardApplication.skipMigration.setSelected(true);
			EmailWizardApplication.runBackup();
			// "Later" was empty on the first run: its new messages are saved all the same
			MailAccounts.append(greenMail, user, "Work", "New", "new body", new Date(), 0);
			MailAccounts.append(greenMail, user, "Later", "Later", "later body", new Date(), 0);
			EmailWizardApplication.runBackup();
			String saved = "";
			// PST keeps every folder in one Backup.pst file, while MBOX writes one file per folder
			// at the top of the destination.
			for (String store : format.equals("PST") ? new String[] { "Backup.pst" } : new String[] { "Work.mbox", "Later.mbox" }) {
				saved += Files.readString(new File(destination, store).toPath());
			}
			for (String body : new String[] { "old body", "new body", "later body" }) {
				// Exactly one copy of each body means the second run added only the new messages
				// and did not write "old body" again.
				assertEquals(1, count(saved, body), format + " " + body);
			}
		}
	}

	@Test
	void outlookDestinationUploadsEveryFolderThroughGraph() throws Exception {
		GreenMailUser user = source();
		// GreenMail uses "." as its folder separator, so this creates Clients inside Work. This
		// gives the Graph upload a nested folder to create.
		MailAccounts.append(greenMail, user, "Work.Clients", "Nested", "nested body", new Date(), 0);
		EmailWizardApplication.comboBox_source.setSelectedItem("IMAP");
		// The returned destination is not needed, because messages go to Graph. reset is called
		// for the control state and the source fields.
		MailAccounts.reset(greenMail, "user@mail.example", "PDF");
		EmailWizardApplication.rdbtnOutlookDestination.setSelected(true);
		// folderMapGraph is static and keeps folder ids between runs. Clearing it makes every
		// folder get created on this server.
		EmailWizardApplication.folderMapGraph.clear();
		GraphStandIn graph = new GraphStandIn(0);
		// Points the Graph client at the GraphStandIn port. The property is cleared in finally so
		// that later tests do not inherit it.
		System.setProperty("graph.url", "http://127.0.0.1:" + graph.getPort() + "/v1.0");
		try {
			// Behind Microsoft's sign-in: the client that it gives, pointed at the stand-in
			EmailWizardApplication.graphClient = HotmailAuth.getInstance().getGraphClient("token");
			// graphClient is set first and runBackupSignedIn is called directly, which skips the
			// interactive sign-in step of runBackup.
			EmailWizardApplication.runBackupSignedIn();
		} finally {
			graph.stop();
			System.clearProperty("graph.url");
		}
		List<String> posted = new ArrayList<>();
		for (JsonObject folder : graph.folders.values()) {
			posted.add(folder.get("displayName").getAsString() + " in " + folder.get("parentFolderId").getAsString());
		}
		// Top-level folders must hang off msgfolderroot, while Clients must get the id recorded
		// for Work in folderMapGraph as its parent.
		assertEquals(List.of("INBOX in msgfolderroot", "Work in msgfolderroot",
				"Clients in " + EmailWizardApplication.folderMapGraph.get("Work")), posted);
		posted.clear();
		for (JsonObject message : graph.messages.values()) {
			String folder = graph.folders.get(message.get("parentFolderId").getAsString()).get("displayName").getAsString();
			String attachments = "";
			for (JsonElement attachment : message.getAsJsonArray("attachments")) {
				attachments += " " + attachment.getAsJsonObject().get("name").getAsString();
			}
			posted.add(folder + ": " + message.get("subject").getAsString() + " to " + address(message, "toRecipients")
					+ " cc " + address(message, "ccRecipients") + attachments);
		}
		// The posting order is not part of the check, so the lines are sorted before the exact
		// list comparison.
		posted.sort(null);
		// The cc address comes from MailAccounts.append, which adds it to every message. Only
		// "With file" lists its notes.txt attachment.
		assertEquals(List.of("Clients: Nested to user@mail.example cc copy@mail.example",
				"INBOX: Plain one to user@mail.example cc copy@mail.example",
				"Work: Another to user@mail.example cc copy@mail.example",
				"Work: With file to user@mail.example cc copy@mail.example notes.txt"), posted);
	}

	/**
	 * Reads the address of the first recipient of the given kind from the JSON that Graph
	 * received.
	 */
	private static String address(JsonObject message, String kind) {
		return message.getAsJsonArray(kind).get(0).getAsJsonObject().getAsJsonObject("emailAddress").get("address").getAsString();
	}

	@Test
	void imapDestinationReceivesEveryMessage() throws Exception {
		source();
		// The target account is on the same GreenMail server as the source, so the destination
		// fields reuse its host and port.
		GreenMailUser target = MailAccounts.user(greenMail, "dest@mail.example");
		MailAccounts.reset(greenMail, "user@mail.example", "EML");
		EmailWizardApplication.rdbtnImapDestination.setSelected(true);
		EmailWizardApplication.textField_destHost.setText("127.0.0.1");
		EmailWizardApplication.textField_destPort.setText(String.valueOf(greenMail.getImap().getPort()));
		EmailWizardApplication.textField_destUser.setText(target.getEmail());
		EmailWizardApplication.passwordField_dest.setText(MailAccounts.PASSWORD);
		EmailWizardApplication.runBackup();
		// The messages from INBOX and Work, three in all, land in the single target folder named
		// by textField_folderPathImap.
		assertEquals(3, greenMail.getManagers().getImapHostManager().getFolder(target, "Backup").getMessageCount());
		// A target folder name that the destination refuses ("%" is a wildcard): each message is reported
		EmailWizardApplication.textField_folderPathImap.setText("Sales 50% off");
		try {
			// The 60-second preemptive timeout fails the test if the run keeps retrying a folder
			// that the server refuses, instead of letting it hang.
			assertTimeoutPreemptively(Duration.ofSeconds(60), EmailWizardApplication::runBackup);
		} finally {
			// reset does not restore this field, so it is set back here. Otherwise later tests
			// would aim at the refused name.
			EmailWizardApplication.textField_folderPathImap.setText("Backup");
		}
		assertTrue(EmailWizardApplication.textPane_log.getText().contains("Not copied: Another"));
	}

	@Test
	void wrongPasswordIsLoggedAndEndsTheRun() throws Exception {
		source();
		// The wrong password is set after reset, because reset writes the correct PASSWORD. reset
		// also clears the log, so the check for IMAP cannot pass on text left by the other run.
		for (String input : new String[] { "IMAP", "iCloud_Mail" }) {
			EmailWizardApplication.comboBox_source.setSelectedItem(input);
			MailAccounts.reset(greenMail, "user@mail.example", "EML");
			EmailWizardApplication.passwordField.setText("wrong");
			EmailWizardApplication.runBackup();
			assertTrue(EmailWizardApplication.textPane_log.getText().contains("Backup failed"), input);
		}
	}

}
