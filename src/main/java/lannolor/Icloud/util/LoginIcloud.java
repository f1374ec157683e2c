package lannolor.Icloud.util;

import com.chilkatsoft.CkImap;
import com.main.EmailWizardApplication;
import com.util.LogUtils;

/**
 * Logs the CkImap accounts in and keeps the source account, so that a lost session can be
 * opened again.
 */
public class LoginIcloud {

	private static String host;
	private static int port;
	private static String user;
	private static String password;

	/**
	 * Logs the source account in; it becomes CkImapMigration.imap_Input.
	 */
	public static CkImap loginInput(String host, int port, String user, String password) throws Exception {
		LoginIcloud.host = host;
		LoginIcloud.port = port;
		LoginIcloud.user = user;
		LoginIcloud.password = password;
		CkImapMigration.imap_Input = login(host, port, user, password);
		return CkImapMigration.imap_Input;
	}

	/**
	 * Logs the IMAP destination in; it becomes CkImapMigration.imap_Output.
	 */
	public static CkImap loginOutput(String host, int port, String user, String password) throws Exception {
		CkImapMigration.imap_Output = login(host, port, user, password);
		return CkImapMigration.imap_Output;
	}

	private static CkImap login(String host, int port, String user, String password) throws Exception {
		CkImap imap = new CkImap();
		imap.put_Port(port);
		imap.put_Ssl(port == 993);
		if (!imap.Connect(host) || !imap.Login(user, password)) {
			throw new Exception("Login failed for " + user + ": " + imap.lastErrorText());
		}
		LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, CkImapMigration.logger, "Logged in: " + user);
		return imap;
	}

	/**
	 * Opens the source session again with the account kept at login.
	 */
	public static void ConnectionHandle() {
		try {
			CkImapMigration.imap_Input = login(host, port, user, password);
			EmailWizardApplication.lblNoInternetConnection.setVisible(false);
		} catch (Exception e) {
			LogUtils.setTextToLogScreen(EmailWizardApplication.textPane_log, CkImapMigration.logger, e.getMessage());
		}
	}

	/**
	 * True when the source session was lost.
	 */
	public static boolean checkConnection() {
		return !CkImapMigration.imap_Input.Noop();
	}

}
