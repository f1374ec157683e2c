package com.download.email;

import com.aspose.email.IConnection;
import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapMessageInfoCollection;
import com.aspose.email.ImapPageInfo;
import com.aspose.email.MailMessage;
import com.aspose.email.MailQuery;
import com.aspose.email.SaveOptions;
import com.chilkatsoft.CkEmail;
import com.exceptions.ExceptionHandler;
import com.main.EmailWizardApplication;
import com.meldelix.ImapCredentials;
import com.meldelix.ImapService;
import com.skipmigration.SqlLite;
import com.valrevio.HotmailBacup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lannolor.Icloud.util.CkFileNamingUtils;
import lannolor.Icloud.util.CkImapMigration;
import lannolor.Icloud.util.CkImapWord;
import lannolor.Icloud.util.CkRemoveDuplicate;
import lannolor.Icloud.util.CsvAndAttachmentUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared state of the paged engines (EmailBackupProcess, EmailBackupProcessor,
 * TestEmailClient) and the backup of one page of messages.
 */
public class ImapEmailBackUp {

	public static Logger logger = LoggerFactory.getLogger(ImapEmailBackUp.class);
	public static int totalEmails;
	public static boolean currentPageVisited;
	public static int currentRowId;
	/**
	 * The folder being backed up.
	 */
	public static String value;
	public static ImapClient clientforimap_input;
	public static IConnection iconnforimap_input;
	/**
	 * The source account, for reconnecting.
	 */
	public static ImapCredentials credentials;
	/**
	 * Where the messages of the current mail folder are written.
	 */
	public static File destinationFile;
	private static final File tempFile = new File(System.getProperty("java.io.tmpdir"));
	private static List<String> duplicateEmailsList = new ArrayList<>();
	private static String duplicateFolder;

	public static boolean checkStopAndDemo(int emailCountToStop, int emailCountInDemo) {
		return CkImapMigration.checkStopAndDemo(emailCountToStop, emailCountInDemo);
	}

	/**
	 * The chosen date range; with no end date, the messages sent on the start date.
	 */
	public static MailQuery queryDateRangeMessage() {
		Calendar end = EmailWizardApplication.end_dateChooser.getCalendar();
		return new MailQuery(EmailWizardApplication.start_dateChooser.getDate(), end == null ? null : end.getTime());
	}

	public static void inputImapServerReconnection() {
		clientforimap_input = new ImapService.Builder(credentials).execute();
		iconnforimap_input = clientforimap_input.createConnection();
	}

	/**
	 * True when the source server answers; with no source account there is nothing to wait for.
	 */
	public static boolean checkInternet() {
		if (credentials == null) {
			return true;
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(credentials.getHost(), credentials.getPort()), 5000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Saves each message of the page. With Skip Migration and a stored UID for the folder, only
	 * the messages above it are saved. A message that fails for a lost connection is tried again
	 * after reconnecting; any other failure is logged and the page goes on.
	 */
	public static void backupMail(ImapFolderInfo folderInfo, ImapPageInfo pageInfo) {
		value = folderInfo.getName();
		ImapMessageInfoCollection messages = pageInfo.getItems();
		try {
			long lastSaved = -1;
			if (EmailWizardApplication.skipMigration.isSelected() && EmailWizardApplication.doesFolderExisted) {
				String stored = SqlLite.getuniqueMessageId(EmailWizardApplication.TableName, currentRowId);
				lastSaved = stored == null ? -1 : Long.parseLong(stored);
			}
			for (int i = 0; i < messages.size() && !EmailWizardApplication.stop; i++) {
				String uid = messages.get_Item(i).getUniqueId();
				if (Long.parseLong(uid) <= lastSaved) {
					continue;
				}
				try {
					saveMessage(folderInfo, uid);
				} catch (Exception e) {
					logger.error("Message " + uid + " of " + value + " not saved", e);
					if (new ExceptionHandler(e).migrationExceptionHandler()) {
						inputImapServerReconnection();
						i--;
					}
				}
			}
		} catch (Exception e) {
			logger.error("Page of " + value + " not saved", e);
		}
	}

	/**
	 * One message at a time, since CkImapWord keeps its input in static fields.
	 */
	private static synchronized void saveMessage(ImapFolderInfo folderInfo, String uid) throws Exception {
		ByteArrayOutputStream mime = new ByteArrayOutputStream();
		clientforimap_input.fetchMessage(folderInfo.getName(), uid).save(mime, SaveOptions.getDefaultEml());
		CkEmail email = new CkEmail();
		email.SetFromMimeBytes(mime.toByteArray());
		String subjectName;
		if (EmailWizardApplication.chckbxNamingconvention.isSelected()) {
			subjectName = CkFileNamingUtils.buildFileName(email, new Date(email.localDateStr()).getTime());
		} else {
			subjectName = CkFileNamingUtils.namingConvention(email.subject());
		}
		if (EmailWizardApplication.checkBoxSplitPst.isSelected()) {
			CkImapMigration.pstSplit(folderInfo.getName());
		}
		if (EmailWizardApplication.chckbxRemove_Attachment.isSelected()) {
			email.DropAttachments();
			email.DropRelatedItems();
			email.RemoveAttachmentPaths();
		}
		if (EmailWizardApplication.chckbxSkipDuplicate.isSelected()) {
			// Duplicates are looked for within one folder, as in CkImapMigration.backupMails.
			if (!folderInfo.getName().equals(duplicateFolder)) {
				duplicateFolder = folderInfo.getName();
				duplicateEmailsList = new ArrayList<>();
			}
			CkRemoveDuplicate removeDuplicate = CkRemoveDuplicate.getInstance();
			removeDuplicate.setCkEmail(email);
			String md5Hash = removeDuplicate.getCkHashString();
			if (duplicateEmailsList.contains(md5Hash)) {
				return;
			}
			duplicateEmailsList.add(md5Hash);
		}
		Object format = EmailWizardApplication.fileFormat.getSelectedItem();
		if (EmailWizardApplication.rdbtnOutlookDestination.isSelected()) {
			// The message as the options left it, into the folder that createFolderHotmail made
			File eml = new File(tempFile, uid + "_upload.eml");
			email.SaveEml(eml.getPath());
			MailMessage message = CsvAndAttachmentUtils.convertCkMsg_MailMessage(eml.getPath());
			eml.delete();
			String folder = CkImapMigration.validateImapFolderName(folderInfo.getName());
			HotmailBacup.appendMessageGraphClient(EmailWizardApplication.folderMapGraph.get(folder), message,
					HotmailBacup.convertMapiMessageToGraphMessage(message), EmailWizardApplication.graphClient);
		} else if ("CSV".equals(format)) {
			CkImapMigration.saveCSVEmailandTask(email);
			CsvAndAttachmentUtils.saveCkEmailAttachment(null, email, destinationFile.getAbsolutePath(), totalEmails);
		} else {
			if ("PST".equals(format)) {
				new CkImapWord(destinationFile, tempFile, subjectName, totalEmails, email, CkImapMigration.pstFolderInfo);
			} else if ("MBOX".equals(format)) {
				new CkImapWord(destinationFile, tempFile, subjectName, totalEmails, email, CkImapMigration.mbox);
			} else {
				new CkImapWord(destinationFile, tempFile, subjectName, totalEmails, email);
			}
			CkImapWord.saveWordFiles();
		}
		if (EmailWizardApplication.TableName != null) {
			SqlLite.saveUniqueMessageId(EmailWizardApplication.TableName, currentRowId, uid);
		}
		EmailWizardApplication.downloadingFileName.setText(totalEmails + "_" + subjectName);
		if (EmailWizardApplication.rownCount < EmailWizardApplication.modelDownloading.getRowCount()) {
			EmailWizardApplication.modelDownloading.setValueAt(totalEmails, EmailWizardApplication.rownCount, 2);
		}
		EmailWizardApplication.progressBar_Downloading.setValue(totalEmails * 100 / Math.max(1, folderInfo.getTotalMessageCount()));
		totalEmails++;
	}

}
