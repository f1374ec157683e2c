/*
 * Supplies the shared setup for the window tests. A static block moves user.home to a new
 * temporary directory once, when the class is loaded. user makes a GreenMail account whose login
 * and address are the same, with the fixed PASSWORD. append builds a multipart message and stores
 * it directly in a server folder. reset puts the static EmailWizardApplication controls into a
 * known state that points at GreenMail. Tests call user, then append, then reset, and then set
 * their own options before running a backup.
 */
package com.main;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.base.GreenMailOperations;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.swing.AbstractButton;

/**
 * Test help: GreenMail accounts holding messages, and the window's controls back at their start.
 */
public class MailAccounts {

	/**
	 * Both user and reset use this value, so the login typed into the window matches the account
	 * on the server.
	 */
	public static final String PASSWORD = "YOUR_APP_PASSWORD";

	// The program's data folder (SQLite) goes under a temporary home.
	static {
		try {
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static GreenMailUser user(GreenMailOperations greenMail, String email) {
		// setUser takes the address, the login and the password. Passing email twice lets
		// textField_user hold the address as the login.
		return greenMail.setUser(email, email, PASSWORD);
	}

	/**
	 * Appends a message to the folder (created when missing); the attachment is left out when
	 * attachmentSize is 0.
	 */
	public static void append(GreenMailOperations greenMail, GreenMailUser user, String folder, String subject, String body,
			Date sent, int attachmentSize) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("sender@mail.example"));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
		// Every message gets the same cc address, which the Graph upload tests look for.
		msg.setRecipient(Message.RecipientType.CC, new InternetAddress("copy@mail.example"));
		msg.setSubject(subject);
		msg.setSentDate(sent);
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body, "UTF-8");
		multipart.addBodyPart(text);
		if (attachmentSize > 0) {
			MimeBodyPart attachment = new MimeBodyPart();
			// A new char array holds n zero characters, which are replaced by 'x'. For example,
			// 100 gives a 100-character plain-text attachment.
			attachment.setContent(new String(new char[attachmentSize]).replace('\0', 'x'), "text/plain");
			attachment.setFileName("notes.txt");
			multipart.addBodyPart(attachment);
		}
		msg.setContent(multipart);
		// saveChanges writes the headers derived from the content before the message is stored, so
		// the server gets a complete message.
		msg.saveChanges();
		var manager = greenMail.getManagers().getImapHostManager();
		var mailFolder = manager.getFolder(user, folder);
		if (mailFolder == null) {
			mailFolder = manager.createMailbox(user, folder);
		}
		// The message goes into the folder through the host manager rather than over IMAP. It has
		// no flags and its received date is now.
		mailFolder.appendMessage(msg, new Flags(), new Date());
	}

	/**
	 * The window's options unticked, the source account on the GreenMail server, and a fresh
	 * destination folder.
	 */
	public static File reset(GreenMailOperations greenMail, String email, String format) throws Exception {
		// Both the source-side options and the destination-side options ending in _1 are unticked,
		// so settings from one test do not carry into the next.
		for (AbstractButton option : new AbstractButton[] { EmailWizardApplication.chckbxNamingconvention,
				EmailWizardApplication.checkBoxSplitPst, EmailWizardApplication.chckbxRemove_Attachment,
				EmailWizardApplication.chckbxSkipDuplicate, EmailWizardApplication.rdbtnDateFilter,
				EmailWizardApplication.skipMigration, EmailWizardApplication.chckbxRemove_Attachment_1,
				EmailWizardApplication.chckbxSkipDuplicate_1, EmailWizardApplication.rdbtnDateFilter_1 }) {
			option.setSelected(false);
		}
		// Each run starts with file output chosen. A test that wants an IMAP or Graph destination
		// selects it after calling reset.
		EmailWizardApplication.rdbtnFileDestination.setSelected(true);
		EmailWizardApplication.textField_host.setText("127.0.0.1");
		EmailWizardApplication.textField_port.setText(String.valueOf(greenMail.getImap().getPort()));
		EmailWizardApplication.textField_user.setText(email);
		EmailWizardApplication.passwordField.setText(PASSWORD);
		EmailWizardApplication.fileFormat.setSelectedItem(format);
		// A new temporary directory on every call means that file counts never include the output
		// of an earlier run.
		File destination = Files.createTempDirectory("backup").toFile();
		EmailWizardApplication.textField_destination.setText(destination.getPath());
		// The log is cleared so that text checks see only what this test's run wrote.
		EmailWizardApplication.textPane_log.setText("");
		return destination;
	}

}
