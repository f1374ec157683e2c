package lannolor.Icloud.util;

import com.aspose.cells.Workbook;
import com.aspose.email.FolderInfo;
import com.aspose.email.MboxrdStorageWriter;
import com.aspose.email.PersonalStorage;
import com.chilkatsoft.CkEmail;
import com.chilkatsoft.CkImap;
import com.chilkatsoft.CkMessageSet;
import com.ixdavik.InputSource;
import com.main.EmailWizardApplication;
import com.util.CSVUtils;
import com.util.LogUtils;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state lives in static fields, so each constructor overwrites values shared by every
 * instance, and the methods use whatever the most recent constructor or pstSplit left there.
 */
public class CkImapMigration {
	
	public static Logger logger = LoggerFactory
			.getLogger(EmailWizardApplication.class);
	private static List<String> duplicateEmailsList;
	public static String Folder;
	public static CkImap imap_Input;
	public static CkImap imap_Output;
	public static String folderPath;
	public static String pa;
	public static MboxrdStorageWriter mbox;
	public static File destinationFile;
	public static File tempFile;
	public static String parentFolderPath;
	public static ArrayList<String> folderInfo;
	public static int cellNo;
	public static int splitCount;
	public static Workbook workbook;

	public static FolderInfo pstFolderInfo;

	public CkImapMigration(String path, File file) {
		folderPath = path;
		destinationFile = file;
	}

	public CkImapMigration(CkImap imap, ArrayList<String> list) {
		imap_Input = imap;
		folderInfo = list;
	}

	public CkImapMigration(CkImap imapSrc, CkImap imapDest) {
		imap_Input = imapSrc;
		imap_Output = imapDest;
	}
	
	public CkImapMigration(CkImap imapSrc, String folderpath,File destinationFile, Workbook csvworkbook) {
		imap_Input = imapSrc;
		this.destinationFile = destinationFile;
		folderPath = folderpath;
		workbook = csvworkbook;
		createCSVStructure();
	}

	public CkImapMigration(CkImap imapSrc, CkImap imapDest, String path) {
		imap_Input = imapSrc;
		imap_Output = imapDest;
		folderPath = path;
	}

	public CkImapMigration(CkImap imapSrc, String folderPath,
			File destinationFile, File tempFile) {
		imap_Input = imapSrc;
		this.destinationFile = destinationFile;
		this.folderPath = folderPath;
		this.tempFile = tempFile;
	}



	public CkImapMigration(File destinationFile, File tempFile,
			CkImap imapSrc, String folderPath, PersonalStorage pst,
			FolderInfo pstFolderInfo) {

		this.destinationFile = destinationFile;
		this.tempFile = tempFile;
		this.folderPath = folderPath;
		this.imap_Input = imapSrc;
		this.pstFolderInfo = pstFolderInfo;
	}
	
	public CkImapMigration(File destinationFile, File tempFile,
			CkImap imapSrc, String folderPath, MboxrdStorageWriter mbox) {

		this.destinationFile = destinationFile;
		this.tempFile = tempFile;
		this.folderPath = folderPath;
		this.imap_Input = imapSrc;
		this.mbox = mbox;

	}

	/**
	 * Returns true in demo mode once the count equals the demo limit, or whenever stop is set.
	 * Callers pass the loop index and 50, so a demo run handles indexes 0 to 49 and halts before
	 * index 50.
	 */
	public static boolean checkStopAndDemo(int emailCountToStop,
			int emailCountInDemo) {
		if ((EmailWizardApplication.demo) && (emailCountToStop == emailCountInDemo))
			return true;
		if (EmailWizardApplication.stop) {
			return true;
		}
		return false;
	}

	/**
	 * Selects folderPath, searches it, then fetches each hit by UID and writes it in the format
	 * chosen in the combo box.
	 */
	public void backupMails() throws Exception {

		System.out.println("folderpath :+++++++++++++++++++++ " + folderPath);
		System.out.println("Destination path :________________________________________ "
				+ destinationFile.getAbsolutePath());
		boolean success = false;
		duplicateEmailsList = new ArrayList<String>();

		int totalMsg = 0;
		EmailWizardApplication.progressBar_Downloading.setValue(0);
		EmailWizardApplication.progressBar_Downloading.setVisible(true);
		EmailWizardApplication.progressBar_Downloading.setMaximum(100);
		EmailWizardApplication.progressBar_Downloading.setStringPainted(true);
		EmailWizardApplication.lblDownloading.setVisible(true);

		// Selection gets one reconnect attempt. If the second select also fails, the error is only
		// printed and the search still runs.
		try {
			success = imap_Input.SelectMailbox(folderPath);
			if (!success) {

				System.out.println(imap_Input.lastErrorText());
				throw new Exception();
			}
		} catch (Exception e) {
			LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, logger,"Please wait....Trying To Reconnect to input imap server");
			EmailWizardApplication.lblNoInternetConnection.setVisible(true);
			LoginIcloud.ConnectionHandle();

			success = imap_Input.SelectMailbox(folderPath);
			if (!success) {
				System.out.println(imap_Input.lastErrorText());
			}
		}
		EmailWizardApplication.lblNoInternetConnection.setVisible(false);

		CkEmail email = null;
		boolean fetchUids = true;

		CkMessageSet messageSet = null;

		// In IMAP search, SENTSINCE includes its date and SENTBEFORE excludes its date. With no
		// end date, SENTON matches the start date only.
		if ((EmailWizardApplication.rdbtnDateFilter.isSelected())
				|| (EmailWizardApplication.rdbtnDateFilter_1.isSelected())) {

			String betweenDates=null;

			if (!(EmailWizardApplication.end_dateChooser.getCalendar() == null)) {

				betweenDates = "SENTSINCE " + CsvAndAttachmentUtils.start_Date()+ " SENTBEFORE " + CsvAndAttachmentUtils.end_Date();
			} else {

				betweenDates = "SENTON " + CsvAndAttachmentUtils.start_Date();
			}

			messageSet = imap_Input.Search(betweenDates, fetchUids);
		} else {
			// get all emails

			messageSet = imap_Input.Search("ALL", fetchUids);
		}
		
		if (imap_Input.get_LastMethodSuccess() == false) {
			System.out.println(imap_Input.lastErrorText());
		}
		// A folder that could not be selected or searched is left behind; the next one is due
		if (messageSet == null) {
			LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, logger, "Folder not read: " + folderPath);
			return;
		}

		totalMsg = messageSet.get_Count();

		// totalEmails starts at 1 because it is shown before being incremented. mailCount is the
		// zero-based number of messages already written. Neither counter moves for skipped
		// duplicates, while i counts every search hit.
		int totalEmails = 1;
		int mailCount = 0;
		System.out.println("totalmessage :" + totalMsg);
		for (int i = 0; i < totalMsg; i++) {

			String subjectName = null;
			// Checked before the fetch, so a stop never leaves a message half written.
			if (checkStopAndDemo(i, 50)) {
				
				break;
			}
			try {
				email = imap_Input.FetchSingle(messageSet.GetId(i),
						fetchUids);

				if (!imap_Input.get_LastMethodSuccess()) {
					System.out.println(imap_Input.lastErrorText());
				}
				if (EmailWizardApplication.chckbxNamingconvention.isSelected()){
					// Date(String) parses the header date. Text it cannot parse throws
					// IllegalArgumentException, which is handled by the outer catch.
					Date date = new Date(email.localDateStr());
					
					subjectName = CkFileNamingUtils.buildFileName(email, date.getTime());
			}else{
		
			try {
				subjectName = CkFileNamingUtils.namingConvention(email.subject());

			} catch (NoSuchElementException e) {
				System.out.println(e.getMessage());
			}}

				// The size check runs before writing, so once the limit is passed the current
				// message already goes into the new PST.
				if (EmailWizardApplication.checkBoxSplitPst.isSelected()) {

					pstSplit(folderPath);

				}

				if ((EmailWizardApplication.chckbxRemove_Attachment_1.isSelected())
						|| (EmailWizardApplication.chckbxRemove_Attachment.isSelected())) {
					email.DropAttachments();
					
					email.DropRelatedItems();
					email.RemoveAttachmentPaths();
				}

				if ((EmailWizardApplication.chckbxSkipDuplicate.isSelected())
						|| (EmailWizardApplication.chckbxSkipDuplicate_1
								.isSelected())) {

					String md5Hash;

					CkRemoveDuplicate removeDuplicate = CkRemoveDuplicate
							.getInstance();
					removeDuplicate.setCkEmail(email);
					md5Hash = removeDuplicate.getCkHashString();

					// Hashes are kept only for this run, because the list is recreated at the
					// start of each backup call. Duplicates are therefore found within one folder.
					// contains is a linear scan per message.
					if ((duplicateEmailsList.contains(md5Hash)) == true) {

						continue;

					} else {

						duplicateEmailsList.add(md5Hash);

					}
				}// end of remove duplicate

				 // == compares references, so a branch matches only when the combo box holds these
				 // same interned string literals.
				 if (EmailWizardApplication.fileFormat
						 .getSelectedItem()=="PST") {
				 new CkImapWord(destinationFile, tempFile, subjectName,
							mailCount, email, pstFolderInfo);
					CkImapWord.saveWordFiles();
				 }else if(EmailWizardApplication.fileFormat
						 .getSelectedItem()=="MBOX") {
					 new CkImapWord(destinationFile, tempFile, subjectName,
								mailCount, email, mbox);
						CkImapWord.saveWordFiles();
					 }
				 
				 else if(EmailWizardApplication.fileFormat
						 .getSelectedItem()=="CSV") {
						 saveCSVEmailandTask(email);
						 // The search index i is passed on with the attachments of each CSV row.
						 CsvAndAttachmentUtils.saveCkEmailAttachment(imap_Input,email,destinationFile.getAbsolutePath(), i);
						 }

				 else{new CkImapWord(destinationFile, tempFile, subjectName,
							mailCount, email);
					 CkImapWord.saveWordFiles();}

				EmailWizardApplication.downloadingFileName.setText(i + "_"
						+ subjectName);
				EmailWizardApplication.modelDownloading.setValueAt(totalEmails,
						EmailWizardApplication.rownCount, 2);

				// Integer percentage, e.g. i = 4 of 10 messages gives 50. totalMsg is at least 1
				// inside the loop, so there is no division by zero.
				int prog = (((i + 1) * 100) / totalMsg);
				EmailWizardApplication.progressBar_Downloading.setValue(prog);

				totalEmails += 1;
				mailCount += 1;
			} catch (Exception e) {
				System.out.println("exception 1");

				e.printStackTrace();
				// After a reconnect, i is stepped back so the loop increment lands on the same
				// message again. If checkConnection reports no connection, that message is left
				// behind and the loop moves on.
				if (LoginIcloud.checkConnection()) {

					LoginIcloud.ConnectionHandle();

					success = imap_Input.SelectMailbox(folderPath);
					if (!success) {
						imap_Input.lastErrorText();
					}

					email = imap_Input.FetchSingle(messageSet.GetId(i),
							fetchUids);

					if (!imap_Input.get_LastMethodSuccess()) {
						System.out.println(imap_Input.lastErrorText());
					}
					// retry the same message after reconnecting
					i -= 1;

				}

			}// catch end.

		}// end for

	}

	/**
	 * Copies each matching message from imap_Input into EmailWizardApplication.folderPathImap on
	 * imap_Output, using the same filters as backupMails.
	 */
	public void backupCkImapToImap() throws Exception {
		boolean success = false;
		duplicateEmailsList = new ArrayList<String>();

		EmailWizardApplication.progressBar_Downloading.setValue(0);
		EmailWizardApplication.progressBar_Downloading.setVisible(true);
		EmailWizardApplication.progressBar_Downloading.setMaximum(100);
		EmailWizardApplication.progressBar_Downloading.setStringPainted(true);
		EmailWizardApplication.lblDownloading.setVisible(true);

		try {
			success = imap_Input.SelectMailbox(folderPath);
			if (!success) {

				System.out.println(imap_Input.lastErrorText());
				throw new Exception();
			}
		} catch (Exception e) {

			LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, logger,"Please wait....Trying To Reconnect to input imap server");
			EmailWizardApplication.lblNoInternetConnection.setVisible(true);
			LoginIcloud.ConnectionHandle();

			success = imap_Input.SelectMailbox(folderPath);
			if (!success) {
				System.out.println(imap_Input.lastErrorText());
			}

		}

		int totalMsg = 0;
		CkEmail email = null;

		CkMessageSet messageSet = null;
		boolean fetchUids = true;
		if ((EmailWizardApplication.rdbtnDateFilter.isSelected())
				|| (EmailWizardApplication.rdbtnDateFilter_1.isSelected())) {

			String betweenDates=null;
			if (!(EmailWizardApplication.end_dateChooser.getCalendar() == null)) {

				betweenDates = "SENTSINCE " + CsvAndAttachmentUtils.start_Date()
						+ " SENTBEFORE " + CsvAndAttachmentUtils.end_Date();

			} else {

				betweenDates = "SENTON " + CsvAndAttachmentUtils.start_Date();
			}

			messageSet = imap_Input.Search(betweenDates, fetchUids);
		} else {
			// get all emails

			messageSet = imap_Input.Search("ALL", fetchUids);
		}

		if (imap_Input.get_LastMethodSuccess() == false) {
			System.out.println(imap_Input.lastErrorText());

		}
		// A folder that could not be selected or searched is left behind; the next one is due
		if (messageSet == null) {
			LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, logger, "Folder not read: " + folderPath);
			return;
		}

		totalMsg = messageSet.get_Count();

		int totalEmails = 1;
		System.out.println("totalmessage :" + totalMsg);

		for (int i = 0; i < totalMsg; i++) {

			// stop backup

			if (checkStopAndDemo(i, 50)) {

				break;
			}

			try {
				System.out.println(i);
				email = imap_Input.FetchSingle(messageSet.GetId(i),
						fetchUids);

				// One immediate refetch. If that also fails, email may be unusable, and the
				// exception is handled by the catch below.
				if (!imap_Input.get_LastMethodSuccess()) {
					System.out.println(imap_Input.lastErrorText());
					email = imap_Input.FetchSingle(messageSet.GetId(i),
							fetchUids);
				}

				String namingConvention = CkFileNamingUtils.namingConvention(email.subject());
				String md5Hash = null;

				if ((EmailWizardApplication.chckbxRemove_Attachment_1.isSelected())
						|| (EmailWizardApplication.chckbxRemove_Attachment
								.isSelected())) {
					email.DropAttachments();
					 
					email.DropRelatedItems();
					email.RemoveAttachmentPaths();
				}

				if ((EmailWizardApplication.chckbxSkipDuplicate.isSelected())
						|| (EmailWizardApplication.chckbxSkipDuplicate_1
								.isSelected())) {

					CkRemoveDuplicate removeDuplicate = CkRemoveDuplicate
							.getInstance();
					removeDuplicate.setCkEmail(email);
					md5Hash = removeDuplicate.getCkHashString();

					if ((duplicateEmailsList.contains(md5Hash)) == true) {

						continue;

					} else {

						duplicateEmailsList.add(md5Hash);

					}
				}
				// end of remove duplicate

				success = imap_Output.AppendMail(
						EmailWizardApplication.folderPathImap, email);

				// A failed append is tried again once the lost source session is opened again.
				// With the session alive the destination refused the message: it is reported and
				// left behind, since the same append would fail again.
				if (!success) {
					System.err.println(imap_Output.lastErrorText());
					// Its hash is taken back, so that the retry is not skipped as a duplicate
					duplicateEmailsList.remove(md5Hash);
					if(LoginIcloud.checkConnection()) {
						LoginIcloud.ConnectionHandle();
						i-=1;
					} else {
						LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, logger,
								"Not copied: " + namingConvention + " (" + imap_Output.lastErrorText() + ")");
						continue;
					}
				}

				 System.out.println(email.subject());

				EmailWizardApplication.downloadingFileName.setText(i + "_"
						+ namingConvention);
				EmailWizardApplication.modelDownloading.setValueAt(totalEmails,
						EmailWizardApplication.rownCount, 2);

				int prog = (((i + 1) * 100) / totalMsg);
				EmailWizardApplication.progressBar_Downloading.setValue(prog);

				totalEmails += 1;
			} catch (Exception e) {
				e.printStackTrace();
				if (LoginIcloud.checkConnection()) {

					LoginIcloud.ConnectionHandle();
					success = imap_Input.SelectMailbox(folderPath);
					if (!success) {
						imap_Input.lastErrorText();
					}
					i -= 1;

				}

			}// catch end.
		}// end for

	}
	
	/**
	 * Row 1 holds the header, so cellNo ends at 2 and the first email lands in row 2.
	 */
	public Workbook createCSVStructure() {
		
		cellNo = 1;
		workbook = CSVUtils.createCSVStructure(cellNo);
		cellNo++;
		return workbook;
	}
	
	/**
	 * Writes one row at cellNo and then advances it. Calls must come in message order, one per
	 * email.
	 */
	public static void saveCSVEmailandTask(CkEmail msg) {
		
		workbook = CsvAndAttachmentUtils.saveCSVEmailandTask(workbook, cellNo, msg);
		cellNo++;
	}
	
	public static Workbook saveCSV(File finalDestination) {
		
		return CSVUtils.saveCSV(workbook,finalDestination);
	}


	public static void pstSplit(String folderPath) {
		boolean checkSize = false;
		// Dividing by 1024 always terminates, so BigDecimal.divide stays exact and never throws.
		// For example, 3221225472 bytes gives exactly 3 GB.
		BigDecimal kilobytes = BigDecimal.valueOf(
				EmailWizardApplication.pstSplitFile.length()).divide(
				BigDecimal.valueOf(1024));
		BigDecimal megabytes = kilobytes.divide(BigDecimal.valueOf(1024));
		BigDecimal gigabytes = megabytes.divide(BigDecimal.valueOf(1024));
		BigDecimal value = null;

		// size greater than gb
		if (EmailWizardApplication.rdbtnGb.isSelected()) {
			value = BigDecimal
					.valueOf((int) EmailWizardApplication.spinner_GB.getValue());
			// compareTo returns 1 only when strictly larger. A file exactly at the limit, e.g. 3
			// GB against 3, does not split.
			int val = gigabytes.compareTo(value);
			if (val == 1) {
				System.out.println("Size exceed----- " + megabytes + "GB");
				checkSize = true;
			}
			// size greater than mb
		} else if (EmailWizardApplication.radioButtonMB.isSelected()) {

			value = BigDecimal
					.valueOf((int) EmailWizardApplication.spinner_MB.getValue());

			int val = megabytes.compareTo(value);
			if (val == 1) {
				System.out.println("Size exceed----- " + megabytes + "MB");
				checkSize = true;
			}
		}

		if (checkSize) {

			// The display name is read before close() because the new store reuses it.
			String pstFileName = EmailWizardApplication.pst.getStore()
					.getDisplayName();

			EmailWizardApplication.pst.close();
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH-mm-ss");
			// A single timestamp is used for both the created file and pstSplitFile, so the two
			// paths match, e.g. "(0) 14-05-09-Archive.pst" in the same directory.
			LocalDateTime now = LocalDateTime.now();
			EmailWizardApplication.pst = PersonalStorage
					.create(EmailWizardApplication.pstSplitFile.getParent()
							+ File.separator + "(" + splitCount + ") "
							+ dtf.format(now) + "-" + pstFileName + ".pst", 0);

			EmailWizardApplication.pstSplitFile = new File(
					EmailWizardApplication.pstSplitFile.getParent()
							+ File.separator + "(" + splitCount + ") "
							+ dtf.format(now) + "-" + pstFileName + ".pst");

			EmailWizardApplication.pst.getStore().changeDisplayName(pstFileName);

			pstFolderInfo = new FolderInfo();

			// The current IMAP folder is recreated in the new PST, so later messages keep their
			// folder.
			String labelName = validateImapFolderName(folderPath);

			String labelBackslash = labelName.replace("/", "\\");

             pstFolderInfo = EmailWizardApplication.pst.getRootFolder()
					.addSubFolder(labelBackslash, true);

			// Gives the next split file a different number prefix.
			splitCount++;

		}

	}
	
	/**
	 * Only for IMAP and HostGator sources, dots become folder separators and every "INBOX." is
	 * removed, e.g. "INBOX.Work.Clients" becomes "Work/Clients". Other sources are returned
	 * unchanged.
	 */
	public static String validateImapFolderName(String folderPath) {
		if ( EmailWizardApplication.selectedInput.equals(InputSource.IMAP.getValue())|| EmailWizardApplication.selectedInput.equals(InputSource.HostGator.getValue()))
			folderPath = folderPath.replace("INBOX.", "").replace(".", "/");
		return folderPath;
	}

}
