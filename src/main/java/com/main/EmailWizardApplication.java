/*
 * Builds the backup window and runs its two jobs, the mail backup behind Start and the Google
 * shared-drive copy. The controls are static, and the engines read the user's choices straight
 * from them. Start runs runBackup on a new thread: it checks the choices, signs in to Outlook when
 * that is the destination, then runBackupSignedIn resets the run state and picks one of three
 * engines, CkImap to an IMAP destination, CkImap to files for the iCloud_Mail source, or the paged
 * ImapClient engine otherwise. For file destinations openDestination runs before the folder loop
 * and closeDestination after it, with folderMigration and finishFolder around each folder. Stop
 * only sets a flag that the loops check.
 */
package com.main;

import com.aspose.cells.Workbook;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapFolderInfoCollection;
import com.aspose.email.MboxrdStorageWriter;
import com.aspose.email.PersonalStorage;
import com.belleNor.EmailBackupProcess;
import com.belleNor.EmailClients;
import com.chilkatsoft.CkImap;
import com.chilkatsoft.CkMailboxes;
import com.download.email.ImapEmailBackUp;
import com.HotmailTest.auth.HotmailAuth;
import com.ixdavik.FileFormat;
import com.meldelix.ImapCredentials;
import com.NordaLor.GoogleShareDriveService;
import com.skipmigration.SqlLite;
import com.torvilor.googleapp.SkipMigratedPreviouslyForDrive;
import com.toedter.calendar.JDateChooser;
import com.util.LogUtils;
import com.valrevio.HotmailBacup;
import lannolor.Icloud.util.CkImapMigration;
import lannolor.Icloud.util.LoginIcloud;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.microsoft.graph.requests.GraphServiceClient;

/**
 * The main window. Every control the engines read is a static field created when the class loads,
 * so the console starts and the engines can use them with no window open.
 */
public class EmailWizardApplication extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(EmailWizardApplication.class);
	public static java.util.logging.Logger logger1 = java.util.logging.Logger.getLogger(EmailWizardApplication.class.getName());

	/**
	 * The trial limit: nothing sets it false.
	 */
	public static boolean demo = true;
	/**
	 * Set by the Stop button on the event thread and checked by the folder loops here and by
	 * ImapEmailBackUp between messages; runBackupSignedIn sets it back to false.
	 */
	public static boolean stop = false;
	/**
	 * True while the IMAP destination is chosen, so the "_1" options apply.
	 */
	public static boolean next = false;
	public static boolean doesTbExisted;
	/**
	 * ImapEmailBackUp.backupMail reads it together with Skip Migration; when it is false no stored
	 * UID is looked up and every message of the page is saved.
	 */
	public static boolean doesFolderExisted;
	/**
	 * When not null, ImapEmailBackUp stores each saved message's UID under this table name; when
	 * null, no UID is recorded.
	 */
	public static String TableName;
	/**
	 * Holds the name of an EmailClients constant, the same strings the source combo box lists; it
	 * is overwritten from the combo box when a run starts.
	 */
	public static String selectedInput = EmailClients.IMAP.name();
	/**
	 * Filled from the Target folder field at the start of an IMAP-to-IMAP run.
	 */
	public static String folderPathImap;
	/**
	 * Set by HotmailAuth.saveSignIn after an Outlook sign-in.
	 */
	public static String output_userName;
	public static String destusername;
	/**
	 * Keyed by the validated IMAP folder name; ImapEmailBackUp looks up the Outlook folder to
	 * append each message to under the same validated name.
	 */
	public static Map<String, String> folderMapGraph = new HashMap<>();
	/**
	 * Built in runBackup from a single access token; every later Graph request sends that same
	 * token.
	 */
	public static GraphServiceClient<okhttp3.Request> graphClient;
	/**
	 * One store for the whole run: openDestination opens it, folderMigration adds a subfolder per
	 * mail folder, and closeDestination closes it.
	 */
	public static PersonalStorage pst;
	/**
	 * Always Backup.pst inside the chosen destination folder.
	 */
	public static File pstSplitFile;

	public static JProgressBar progressBar_Downloading = new JProgressBar();
	public static JLabel lblDownloading = new JLabel("Downloading :");
	public static JLabel downloadingFileName = new JLabel("");
	public static JLabel lblNoInternetConnection = new JLabel("No Internet Connection");
	public static JTextPane textPane_log = new JTextPane();
	/**
	 * One row per folder with columns Folder, Messages and Saved; ImapEmailBackUp writes the
	 * running count into column 2 of row rownCount.
	 */
	public static DefaultTableModel modelDownloading = new DefaultTableModel(new Object[] { "Folder", "Messages", "Saved" }, 0);
	/**
	 * Index of the newest folder row, kept by addFolderRow; ImapEmailBackUp compares it with the
	 * row count before it writes.
	 */
	public static int rownCount;

	// source account
	public static JComboBox<String> comboBox_source = new JComboBox<>();
	public static JTextField textField_host = new JTextField();
	/**
	 * Parsed with Integer.parseInt when a run starts, so a value that is not a number ends the run
	 * with a logged failure.
	 */
	public static JTextField textField_port = new JTextField("993");
	public static JTextField textField_user = new JTextField();
	public static JPasswordField passwordField = new JPasswordField();

	// destination: a folder with a file format, an IMAP account, or Outlook through Microsoft Graph
	public static JRadioButton rdbtnFileDestination = new JRadioButton("Save as", true);
	public static JRadioButton rdbtnImapDestination = new JRadioButton("IMAP destination");
	public static JRadioButton rdbtnOutlookDestination = new JRadioButton("Outlook");
	/**
	 * The engines compare the selected item with the strings PST, MBOX and CSV; any other format
	 * takes the default word-file path.
	 */
	public static JComboBox<String> fileFormat = new JComboBox<>(FileFormat.fileFormatOutput.toArray(new String[0]));
	public static JTextField textField_destination = new JTextField();
	public static JTextField textField_destHost = new JTextField();
	public static JTextField textField_destPort = new JTextField("993");
	public static JTextField textField_destUser = new JTextField();
	public static JPasswordField passwordField_dest = new JPasswordField();
	/**
	 * The folder created on the destination account; CreateMailbox is called with this name for
	 * each source folder.
	 */
	public static JTextField textField_folderPathImap = new JTextField("Backup");

	// options of the file destination
	public static JCheckBox chckbxNamingconvention = new JCheckBox("Date in file name");
	public static JCheckBox checkBoxSplitPst = new JCheckBox("Split PST");
	public static JRadioButton rdbtnGb = new JRadioButton("GB");
	public static JRadioButton radioButtonMB = new JRadioButton("MB", true);
	/**
	 * GB size for Split PST: 1 to 50 in steps of 1, starting at 1.
	 */
	public static JSpinner spinner_GB = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(50), Integer.valueOf(1)));
	/**
	 * MB size for Split PST: 1 to 1024 in steps of 1, starting at 500.
	 */
	public static JSpinner spinner_MB = new JSpinner(new SpinnerNumberModel(Integer.valueOf(500), Integer.valueOf(1), Integer.valueOf(1024), Integer.valueOf(1)));
	public static JCheckBox chckbxRemove_Attachment = new JCheckBox("Remove attachments");
	public static JCheckBox chckbxSkipDuplicate = new JCheckBox("Skip duplicates by:");
	public static JCheckBox chckbxSkip_Body = new JCheckBox("Body");
	public static JCheckBox chckbxSkip_From = new JCheckBox("From");
	public static JCheckBox chckbxSkip_To = new JCheckBox("To");
	public static JCheckBox chckbxSkip_Sub = new JCheckBox("Subject");
	public static JRadioButton rdbtnDateFilter = new JRadioButton("Date filter");
	/**
	 * Besides resuming by UID, it decides whether openDestination reopens an existing Backup.pst
	 * and is passed as the second argument of each MboxrdStorageWriter.
	 */
	public static JCheckBox skipMigration = new JCheckBox("Skip Migration");

	// options of the IMAP destination
	public static JCheckBox chckbxRemove_Attachment_1 = new JCheckBox("Remove attachments");
	public static JCheckBox chckbxSkipDuplicate_1 = new JCheckBox("Skip duplicates by:");
	public static JCheckBox chckbxSkip_body_1 = new JCheckBox("Body");
	public static JCheckBox chckbxSkip_To_1 = new JCheckBox("To");
	public static JCheckBox chckbxSkip_from_1 = new JCheckBox("From");
	public static JCheckBox chckbxSkip_subject_1 = new JCheckBox("Subject");
	public static JRadioButton rdbtnDateFilter_1 = new JRadioButton("Date filter");

	// both date filters share the range
	public static JDateChooser start_dateChooser = new JDateChooser();
	/**
	 * May be left empty; queryDateRangeMessage then passes a null end date.
	 */
	public static JDateChooser end_dateChooser = new JDateChooser();

	// Google shared drives
	public static JTextField textField_driveSource = new JTextField();
	public static JTextField textField_driveDestination = new JTextField();

	static {
		// Lists every EmailClients constant by name, the same strings runBackupSignedIn compares
		// selectedInput with.
		for (EmailClients client : EmailClients.values()) {
			comboBox_source.addItem(client.name());
		}
		comboBox_source.setSelectedItem(EmailClients.IMAP.name());
		fileFormat.setSelectedItem(FileFormat.PDF.name());
		// Makes MB and GB exclusive, with MB selected at start.
		ButtonGroup size = new ButtonGroup();
		size.add(rdbtnGb);
		size.add(radioButtonMB);
		// Exactly one destination is selected at a time; Save as is the default.
		ButtonGroup destination = new ButtonGroup();
		destination.add(rdbtnFileDestination);
		destination.add(rdbtnImapDestination);
		destination.add(rdbtnOutlookDestination);
		// Only SELECTED events act: each switch also fires DESELECTED on the button that was left,
		// which would otherwise run destinationChosen twice.
		for (AbstractButton chosen : new AbstractButton[] { rdbtnFileDestination, rdbtnImapDestination, rdbtnOutlookDestination }) {
			chosen.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					destinationChosen();
				}
			});
		}
		// Run once at load as well, so with PDF as the starting format Split PST and its sizes
		// start disabled.
		fileFormat.addActionListener(e -> pstOptions());
		pstOptions();
	}

	/**
	 * Unticks the options of the destinations not chosen: the "_1" ones belong to the IMAP
	 * destination, the others to "Save as" and Outlook.
	 */
	private static void destinationChosen() {
		AbstractButton[] imapOptions = { chckbxRemove_Attachment_1, chckbxSkipDuplicate_1, chckbxSkip_body_1,
				chckbxSkip_To_1, chckbxSkip_from_1, chckbxSkip_subject_1, rdbtnDateFilter_1 };
		AbstractButton[] otherOptions = { chckbxRemove_Attachment, chckbxSkipDuplicate, chckbxSkip_Body,
				chckbxSkip_From, chckbxSkip_To, chckbxSkip_Sub, rdbtnDateFilter };
		// With IMAP chosen, the file options are cleared; with Save as or Outlook chosen, the _1
		// options are cleared. For example, switching to Outlook unticks rdbtnDateFilter_1, so
		// runBackup stops asking for a From date on its account.
		for (AbstractButton option : rdbtnImapDestination.isSelected() ? otherOptions : imapOptions) {
			option.setSelected(false);
		}
		// Needed because pstChosen depends on Save as being selected, not only on the format.
		pstOptions();
	}

	/**
	 * "Split PST" and its size can be chosen only while PST is saved.
	 */
	private static void pstOptions() {
		// For example, Outlook with PST in the combo box gives false, because the file destination
		// is not selected.
		boolean pstChosen = rdbtnFileDestination.isSelected() && "PST".equals(fileFormat.getSelectedItem());
		if (!pstChosen) {
			// Unticking as well as disabling keeps a ticked but greyed Split PST from reaching the
			// engine.
			checkBoxSplitPst.setSelected(false);
		}
		for (JComponent option : new JComponent[] { checkBoxSplitPst, spinner_MB, radioButtonMB, spinner_GB, rdbtnGb }) {
			option.setEnabled(pstChosen);
		}
	}

	public static void main(String[] args) {
		// Swing components are created and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new EmailWizardApplication().setVisible(true);
			}
		});
	}

	/**
	 * Lays out the static controls by absolute bounds. A Swing component has one parent, so a
	 * second window would take these same components into its own panel.
	 */
	public EmailWizardApplication() {
		setTitle("Back end");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 1000, 710);
		setResizable(false);
		JPanel panel = new JPanel();
		// With no layout manager, each component shows only at the bounds given by add.
		panel.setLayout(null);
		setContentPane(panel);

		// source account
		add(panel, new JLabel("Source"), 10, 10, 60, 22);
		add(panel, comboBox_source, 70, 10, 130, 22);
		add(panel, new JLabel("Host"), 210, 10, 40, 22);
		add(panel, textField_host, 250, 10, 160, 22);
		add(panel, new JLabel("Port"), 420, 10, 35, 22);
		add(panel, textField_port, 455, 10, 50, 22);
		add(panel, new JLabel("User"), 515, 10, 40, 22);
		add(panel, textField_user, 555, 10, 180, 22);
		add(panel, new JLabel("Password"), 745, 10, 75, 22);
		add(panel, passwordField, 820, 10, 160, 22);

		// file destination and its options
		add(panel, rdbtnFileDestination, 10, 45, 85, 22);
		add(panel, fileFormat, 95, 45, 90, 22);
		add(panel, new JLabel("to folder"), 195, 45, 70, 22);
		add(panel, textField_destination, 265, 45, 385, 22);
		JButton btnBrowse = new JButton("Browse");
		btnBrowse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			// Only folders can be picked, since the destination is a directory that files are
			// written into.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				textField_destination.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
		add(panel, btnBrowse, 660, 45, 90, 22);
		add(panel, rdbtnOutlookDestination, 770, 45, 100, 22);
		add(panel, chckbxNamingconvention, 30, 75, 160, 22);
		add(panel, checkBoxSplitPst, 195, 75, 100, 22);
		add(panel, spinner_MB, 295, 75, 60, 22);
		add(panel, radioButtonMB, 355, 75, 50, 22);
		add(panel, spinner_GB, 405, 75, 50, 22);
		add(panel, rdbtnGb, 455, 75, 50, 22);
		add(panel, chckbxRemove_Attachment, 510, 75, 180, 22);
		add(panel, skipMigration, 700, 75, 140, 22);
		add(panel, chckbxSkipDuplicate, 30, 100, 165, 22);
		add(panel, chckbxSkip_Body, 195, 100, 70, 22);
		add(panel, chckbxSkip_From, 265, 100, 70, 22);
		add(panel, chckbxSkip_To, 335, 100, 55, 22);
		add(panel, chckbxSkip_Sub, 390, 100, 85, 22);
		add(panel, rdbtnDateFilter, 480, 100, 100, 22);

		// IMAP destination and its options
		add(panel, rdbtnImapDestination, 10, 135, 150, 22);
		add(panel, new JLabel("Host"), 165, 135, 40, 22);
		add(panel, textField_destHost, 205, 135, 150, 22);
		add(panel, new JLabel("Port"), 365, 135, 35, 22);
		add(panel, textField_destPort, 400, 135, 50, 22);
		add(panel, new JLabel("User"), 460, 135, 40, 22);
		add(panel, textField_destUser, 500, 135, 180, 22);
		add(panel, new JLabel("Password"), 690, 135, 75, 22);
		add(panel, passwordField_dest, 765, 135, 150, 22);
		add(panel, new JLabel("Target folder"), 30, 165, 100, 22);
		add(panel, textField_folderPathImap, 130, 165, 140, 22);
		add(panel, chckbxRemove_Attachment_1, 280, 165, 180, 22);
		add(panel, rdbtnDateFilter_1, 465, 165, 100, 22);
		add(panel, chckbxSkipDuplicate_1, 30, 190, 165, 22);
		add(panel, chckbxSkip_body_1, 195, 190, 70, 22);
		add(panel, chckbxSkip_from_1, 265, 190, 70, 22);
		add(panel, chckbxSkip_To_1, 335, 190, 55, 22);
		add(panel, chckbxSkip_subject_1, 390, 190, 85, 22);

		// the date range of both date filters
		add(panel, new JLabel("From date"), 585, 100, 75, 22);
		add(panel, start_dateChooser, 660, 100, 125, 22);
		add(panel, new JLabel("To date"), 795, 100, 60, 22);
		add(panel, end_dateChooser, 855, 100, 125, 22);

		JButton btnStart = new JButton("Start");
		// The run goes to a new thread so the window keeps painting and the Stop button stays
		// clickable during the backup.
		btnStart.addActionListener(e -> new Thread(EmailWizardApplication::runBackup).start());
		add(panel, btnStart, 760, 190, 100, 26);
		JButton btnStop = new JButton("Stop");
		// Only sets the flag; the current message or folder finishes before a loop sees it.
		btnStop.addActionListener(e -> stop = true);
		add(panel, btnStop, 870, 190, 100, 26);

		// progress, folders and log
		add(panel, lblDownloading, 10, 230, 110, 22);
		add(panel, downloadingFileName, 120, 230, 580, 22);
		lblNoInternetConnection.setForeground(Color.RED);
		// Starts hidden.
		lblNoInternetConnection.setVisible(false);
		add(panel, lblNoInternetConnection, 710, 230, 270, 22);
		add(panel, progressBar_Downloading, 10, 255, 970, 20);
		// The table shares modelDownloading, so rows the worker adds appear here.
		add(panel, new JScrollPane(new JTable(modelDownloading)), 10, 285, 480, 300);
		textPane_log.setEditable(false);
		add(panel, new JScrollPane(textPane_log), 500, 285, 480, 300);

		// Google shared drives
		add(panel, new JLabel("Google source"), 10, 600, 110, 22);
		add(panel, textField_driveSource, 120, 600, 200, 22);
		add(panel, new JLabel("Google destination"), 330, 600, 140, 22);
		add(panel, textField_driveDestination, 470, 600, 200, 22);
		JButton btnCopyDrives = new JButton("Copy Shared Drives");
		// Runs off the event thread, like Start, since sign-in and copying block.
		btnCopyDrives.addActionListener(e -> new Thread(EmailWizardApplication::copySharedDrives).start());
		add(panel, btnCopyDrives, 680, 600, 200, 26);
		JButton btnSkipDrive = new JButton("Skip Migrated Previously");
		// The window is passed as the dialog's owner.
		btnSkipDrive.addActionListener(e -> new SkipMigratedPreviouslyForDrive(this).setVisible(true));
		add(panel, btnSkipDrive, 680, 635, 240, 26);
	}

	/**
	 * Without setBounds a component would have zero size under the null layout and not show.
	 */
	private static void add(JPanel panel, JComponent component, int x, int y, int width, int height) {
		component.setBounds(x, y, width, height);
		panel.add(component);
	}

	/**
	 * The "Copy Shared Drives" button's work: both accounts signed in, then their drives copied.
	 */
	public static void copySharedDrives() {
		try {
			// DownloadService is created through an outer GoogleShareDriveService instance, as its
			// inner-class syntax requires.
			GoogleShareDriveService.DownloadService service = new GoogleShareDriveService().new DownloadService();
			service.downloadShareDrive();
			service.getFileFoldersInGoogleShareDriveData();
			LogUtils.setTextToLogScreen(textPane_log, logger, "Shared drives copied");
		} catch (Exception ex) {
			LogUtils.setTextToLogScreen(textPane_log, logger, "Shared drives not copied: " + ex);
		}
	}

	/**
	 * The Start button's work, on a worker thread: checks the choices, signs in to Outlook when it
	 * is the destination, then runs the backup.
	 */
	public static void runBackup() {
		try {
			// Only the From date is required; an empty To date is allowed.
			if ((rdbtnDateFilter.isSelected() || rdbtnDateFilter_1.isSelected()) && start_dateChooser.getDate() == null) {
				throw new IllegalArgumentException("the date filter needs a From date");
			}
			// isBlank treats a field of only spaces as empty.
			if (rdbtnFileDestination.isSelected() && textField_destination.getText().isBlank()) {
				throw new IllegalArgumentException("choose the folder to save to");
			}
			if (rdbtnOutlookDestination.isSelected()) {
				// Microsoft's sign-in page; it sets output_userName and stores the refresh token
				HotmailAuth auth = HotmailAuth.getInstance();
				// Blocks this worker thread until the browser sign-in finishes or times out; the
				// one token it returns is fixed into graphClient for the whole run.
				graphClient = auth.getGraphClient(auth.getAccessToken());
			}
		} catch (Exception e) {
			// Any failed check or sign-in is logged and ends the run before any engine starts.
			LogUtils.setTextToLogScreen(textPane_log, logger, "Backup failed: " + e.getMessage());
			return;
		}
		runBackupSignedIn();
	}

	/**
	 * Start's work after the sign-in: reads the window's fields and dispatches to the engine that
	 * the source and destination call for.
	 */
	static void runBackupSignedIn() {
		// Without this, a Stop from an earlier run would end the new run at once.
		stop = false;
		// True only for the IMAP destination, which is also the first case of the dispatch below.
		next = rdbtnImapDestination.isSelected();
		selectedInput = (String) comboBox_source.getSelectedItem();
		// Clearing the rows makes the first folder's rownCount 0 again.
		modelDownloading.setRowCount(0);
		try {
			String host = textField_host.getText().trim();
			// A port such as "abc" throws NumberFormatException, logged below as Backup failed:
			// For input string: "abc".
			int port = Integer.parseInt(textField_port.getText().trim());
			String user = textField_user.getText().trim();
			// getPassword gives a char array, turned into a String for the login calls.
			String password = new String(passwordField.getPassword());
			// Order matters: an iCloud_Mail source going to Outlook skips the second case and
			// takes the ImapClient path.
			if (next) {
				migrateImapToImap(host, port, user, password);
			} else if (EmailClients.iCloud_Mail.name().equals(selectedInput) && !rdbtnOutlookDestination.isSelected()) {
				backupWithCkImap(host, port, user, password);
			} else {
				backupWithImapClient(host, port, user, password);
			}
			// The same message is logged whether the loops ended by Stop or ran out of folders;
			// only the stop flag tells them apart.
			LogUtils.setTextToLogScreen(textPane_log, logger, stop ? "Backup stopped" : "Backup finished");
		} catch (Exception e) {
			LogUtils.setTextToLogScreen(textPane_log, logger, "Backup failed: " + e.getMessage());
		}
	}

	private static void migrateImapToImap(String host, int port, String user, String password) throws Exception {
		CkImap input = LoginIcloud.loginInput(host, port, user, password);
		CkImap output = LoginIcloud.loginOutput(textField_destHost.getText().trim(),
				Integer.parseInt(textField_destPort.getText().trim()), textField_destUser.getText().trim(),
				new String(passwordField_dest.getPassword()));
		folderPathImap = textField_folderPathImap.getText().trim();
		// The empty reference and the * wildcard list the mailboxes at every depth.
		CkMailboxes mailboxes = input.ListMailboxes("", "*");
		for (int i = 0; i < mailboxes.get_Count() && !stop; i++) {
			String folder = mailboxes.GetName(i);
			addFolderRow(folder, "");
			output.CreateMailbox(folderPathImap);
			new CkImapMigration(CkImapMigration.imap_Input, output, folder).backupCkImapToImap();
		}
	}

	private static void backupWithCkImap(String host, int port, String user, String password) throws Exception {
		CkImap input = LoginIcloud.loginInput(host, port, user, password);
		// Opened once before the loop, so every folder of a PST run goes into the same store.
		File destination = openDestination();
		CkMailboxes mailboxes = input.ListMailboxes("", "*");
		for (int i = 0; i < mailboxes.get_Count() && !stop; i++) {
			String folder = mailboxes.GetName(i);
			addFolderRow(folder, "");
			// The migration object sets the static destination that backupMails writes through, so
			// it is built again for each folder.
			CkImapMigration migration = folderMigration(CkImapMigration.imap_Input, folder, destination);
			migration.backupMails();
			finishFolder(folder);
		}
		closeDestination();
	}

	private static void backupWithImapClient(String host, int port, String user, String password) throws Exception {
		// Must come before the reconnection call, which builds the client from these credentials.
		ImapEmailBackUp.credentials = new ImapCredentials.Builder(user, password).setHost(host).setPort(port).build();
		ImapEmailBackUp.inputImapServerReconnection();
		boolean outlook = rdbtnOutlookDestination.isSelected();
		// Outlook needs no local folder or PST, so openDestination is skipped and destination
		// stays null.
		File destination = outlook ? null : openDestination();
		ImapFolderInfoCollection folders = ImapEmailBackUp.clientforimap_input.listFolders();
		for (int i = 0; i < folders.size() && !stop; i++) {
			ImapFolderInfo folder = folders.get_Item(i);
			// The Messages column shows the server's total for the folder, before any date filter
			// or skip.
			addFolderRow(folder.getName(), folder.getTotalMessageCount());
			if (outlook) {
				// The name is validated the same way that ImapEmailBackUp uses when it looks up
				// folderMapGraph, so the two names match.
				HotmailBacup.createFolderHotmail(graphClient, CkImapMigration.validateImapFolderName(folder.getName()));
			} else {
				folderMigration(null, folder.getName(), destination);
				// Copied after folderMigration so ImapEmailBackUp writes this folder's messages
				// into the destination that CkImapMigration just set.
				ImapEmailBackUp.destinationFile = CkImapMigration.destinationFile;
			}
			SqlLite.checkFolder(user, folder.getName());
			// A reconnect replaces the client, so each folder takes the current one
			EmailBackupProcess.getInstance(ImapEmailBackUp.clientforimap_input, folder, ImapEmailBackUp.iconnforimap_input)
					.processEmailBackup();
			// The Outlook case writes no local files, so there is nothing to finish or close.
			if (!outlook) {
				finishFolder(folder.getName());
			}
		}
		if (!outlook) {
			closeDestination();
		}
	}

	private static void addFolderRow(String folder, Object messages) {
		modelDownloading.addRow(new Object[] { folder, messages, 0 });
		// For example, the third folder added gives a row count of 3 and rownCount 2.
		rownCount = modelDownloading.getRowCount() - 1;
		LogUtils.setTextToLogScreen(textPane_log, logger, "Folder: " + folder);
	}

	/**
	 * Creates the destination folder and, for PST, the store that every mail folder goes into.
	 */
	private static File openDestination() throws Exception {
		File destination = new File(textField_destination.getText().trim());
		// mkdirs also creates missing parent folders of the chosen path.
		destination.mkdirs();
		// A new temporary directory for each run; the split counter is reset with it.
		CkImapMigration.tempFile = Files.createTempDirectory("backup").toFile();
		CkImapMigration.splitCount = 0;
		if ("PST".equals(fileFormat.getSelectedItem())) {
			pstSplitFile = new File(destination, "Backup.pst");
			// A resumed run adds to the store of the earlier one
			pst = skipMigration.isSelected() && pstSplitFile.exists() ? PersonalStorage.fromFile(pstSplitFile.getPath())
					: PersonalStorage.create(pstSplitFile.getPath(), 0);
		}
		return destination;
	}

	private static void closeDestination() {
		if ("PST".equals(fileFormat.getSelectedItem())) {
			pst.close();
		}
	}

	/**
	 * The CkImapMigration constructor that the chosen format needs; it sets the statics that
	 * CkImapMigration.backupMails and ImapEmailBackUp.backupMail write through.
	 */
	private static CkImapMigration folderMigration(CkImap imap, String folder, File destination) {
		Object format = fileFormat.getSelectedItem();
		File tempFile = CkImapMigration.tempFile;
		if ("PST".equals(format)) {
			// Slashes become backslashes; for example, a validated name Work/Projects becomes
			// Work\Projects.
			String label = CkImapMigration.validateImapFolderName(folder).replace("/", "\\");
			// addSubFolder with true creates the nested path, so a name with separators becomes
			// nested PST folders.
			return new CkImapMigration(destination, tempFile, imap, folder, pst,
					pst.getRootFolder().addSubFolder(label, true));
		}
		if ("MBOX".equals(format)) {
			// One mbox file per folder; a name such as INBOX/Work gives INBOX/Work.mbox under the
			// destination.
			File mboxFile = new File(destination, folder + ".mbox");
			// Creates the parent of nested names, such as the INBOX directory in that example.
			mboxFile.getParentFile().mkdirs();
			return new CkImapMigration(destination, tempFile, imap, folder,
					new MboxrdStorageWriter(mboxFile.getPath(), skipMigration.isSelected()));
		}
		File folderDir = new File(destination, folder);
		// Non-PST, non-MBOX formats write into a directory named after the folder, nested the same
		// way.
		folderDir.mkdirs();
		if ("CSV".equals(format)) {
			// A new Workbook for each folder, which finishFolder saves as that folder's CSV.
			return new CkImapMigration(imap, folder, folderDir, new Workbook());
		}
		return new CkImapMigration(imap, folder, folderDir, tempFile);
	}

	private static void finishFolder(String folder) {
		Object format = fileFormat.getSelectedItem();
		if ("MBOX".equals(format)) {
			// Each folder has its own mbox writer, so it is disposed once that folder is finished.
			CkImapMigration.mbox.dispose();
		} else if ("CSV".equals(format)) {
			// Only the last segment of the name is used; for example, INBOX/Work is saved as
			// Work.csv inside CkImapMigration.destinationFile.
			CkImapMigration.saveCSV(new File(CkImapMigration.destinationFile, new File(folder).getName() + ".csv"));
		}
	}
}
