package com.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The Start button's dispatch (runBackup) against GreenMail, as a user would run it.
 */
class EmailWizardApplicationTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());

	private static GreenMailUser source() throws Exception {
		GreenMailUser user = MailAccounts.user(greenMail, "user@mail.example");
		MailAccounts.append(greenMail, user, "INBOX", "Plain one", "first body", new Date(), 0);
		MailAccounts.append(greenMail, user, "Work", "With file", "second body", new Date(), 100);
		MailAccounts.append(greenMail, user, "Work", "Another", "third body", new Date(), 0);
		return user;
	}

	private static String[] files(File dir, String extension) {
		return dir.list((d, name) -> name.endsWith(extension));
	}

	@Test
	void imapSourceSavesEachMessageInTheChosenFormat() throws Exception {
		source();
		EmailWizardApplication.comboBox_source.setSelectedItem("IMAP");
		for (String format : new String[] { "PDF", "EML" }) {
			File destination = MailAccounts.reset(greenMail, "user@mail.example", format);
			EmailWizardApplication.runBackup();
			String extension = "." + format.toLowerCase();
			assertEquals(1, files(new File(destination, "INBOX"), extension).length);
			assertEquals(2, files(new File(destination, "Work"), extension).length);
			assertEquals(2, EmailWizardApplication.modelDownloading.getRowCount());
			for (int row = 0; row < 2; row++) {
				assertEquals(EmailWizardApplication.modelDownloading.getValueAt(row, 1),
						EmailWizardApplication.modelDownloading.getValueAt(row, 2));
			}
		}
	}

	@Test
	void icloudSourceWritesMboxAndSplitPst() throws Exception {
		GreenMailUser user = source();
		for (int i = 0; i < 3; i++) {
			MailAccounts.append(greenMail, user, "Big", "Big " + i, "large body", new Date(), 700_000);
		}
		EmailWizardApplication.comboBox_source.setSelectedItem("iCloud_Mail");
		File destination = MailAccounts.reset(greenMail, "user@mail.example", "MBOX");
		EmailWizardApplication.runBackup();
		String mbox = Files.readString(new File(destination, "Work.mbox").toPath());
		assertTrue(mbox.startsWith("From ") && mbox.contains("second body") && mbox.contains("third body"), mbox);

		destination = MailAccounts.reset(greenMail, "user@mail.example", "PST");
		EmailWizardApplication.checkBoxSplitPst.setSelected(true);
		EmailWizardApplication.radioButtonMB.setSelected(true);
		EmailWizardApplication.spinner_MB.setValue(1);
		EmailWizardApplication.runBackup();
		String first = Files.readString(new File(destination, "Backup.pst").toPath());
		String[] split = files(destination, "-Backup.pst");
		assertEquals(1, split.length);
		assertTrue(split[0].startsWith("(0) "));
		String second = Files.readString(new File(destination, split[0]).toPath());
		assertTrue(first.contains("Big 0") && second.contains("Big 2") && (first + second).contains("first body"));
	}

	@Test
	void imapDestinationReceivesEveryMessage() throws Exception {
		source();
		GreenMailUser target = MailAccounts.user(greenMail, "dest@mail.example");
		MailAccounts.reset(greenMail, "user@mail.example", "EML");
		EmailWizardApplication.rdbtnImapDestination.setSelected(true);
		EmailWizardApplication.textField_destHost.setText("127.0.0.1");
		EmailWizardApplication.textField_destPort.setText(String.valueOf(greenMail.getImap().getPort()));
		EmailWizardApplication.textField_destUser.setText(target.getEmail());
		EmailWizardApplication.passwordField_dest.setText(MailAccounts.PASSWORD);
		EmailWizardApplication.runBackup();
		assertEquals(3, greenMail.getManagers().getImapHostManager().getFolder(target, "Backup").getMessageCount());
	}

	@Test
	void wrongPasswordIsLoggedAndEndsTheRun() throws Exception {
		source();
		for (String input : new String[] { "IMAP", "iCloud_Mail" }) {
			EmailWizardApplication.comboBox_source.setSelectedItem(input);
			MailAccounts.reset(greenMail, "user@mail.example", "EML");
			EmailWizardApplication.passwordField.setText("wrong");
			EmailWizardApplication.runBackup();
			assertTrue(EmailWizardApplication.textPane_log.getText().contains("Backup failed"), input);
		}
	}

}
