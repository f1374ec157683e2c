package com.skipmigration;

import com.download.email.ImapEmailBackUp;
import com.main.EmailWizardApplication;
import com.tool.info.ToolDetails;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Remembers, per account and mail folder, the UID of the last message saved, so that "Skip
 * Migration" resumes after it. One table per account, one row per folder.
 */
public class SqlLite {

	/**
	 * The file "skipMigration" in the same data folder as refreshgoogle's gToken.
	 */
	public static Connection getConnection() throws SQLException {
		File file;
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			file = new File(System.getenv("APPDATA") + File.separator + ToolDetails.messageboxtitle);
		} else {
			file = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator
					+ "Application Support" + File.separator + ToolDetails.messageboxtitle);
		}
		file.mkdirs();
		return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath() + File.separator + "skipMigration");
	}

	/**
	 * Sets TableName for the account, doesTbExisted, doesFolderExisted and currentRowId for the
	 * folder (adding its row when missing), and starts the folder's page checks again.
	 */
	public static synchronized void checkFolder(String account, String folder) throws SQLException {
		// A table name can't be a parameter, so the account is reduced to letters, digits and '_'.
		String table = "Account_" + account.replaceAll("\\W", "_");
		EmailWizardApplication.TableName = table;
		ImapEmailBackUp.currentPageVisited = false;
		try (Connection con = getConnection()) {
			EmailWizardApplication.doesTbExisted = con.getMetaData().getTables(null, null, table, null).next();
			try (Statement stmt = con.createStatement()) {
				stmt.execute("CREATE TABLE IF NOT EXISTS " + table
						+ " (Id integer PRIMARY KEY, folder Varchar(500), uniqueId Varchar(100));");
			}
			PreparedStatement select = con.prepareStatement("SELECT Id FROM " + table + " WHERE folder = ?;");
			select.setString(1, folder);
			ResultSet rs = select.executeQuery();
			EmailWizardApplication.doesFolderExisted = rs.next();
			if (EmailWizardApplication.doesFolderExisted) {
				ImapEmailBackUp.currentRowId = rs.getInt(1);
			} else {
				PreparedStatement insert = con.prepareStatement("INSERT INTO " + table + "(folder) VALUES (?);");
				insert.setString(1, folder);
				insert.executeUpdate();
				ImapEmailBackUp.currentRowId = insert.getGeneratedKeys().getInt(1);
			}
		}
	}

	/**
	 * The last saved UID of that row, or null when none was saved.
	 */
	public static synchronized String getuniqueMessageId(String table, int rowId) throws SQLException {
		try (Connection con = getConnection()) {
			PreparedStatement select = con.prepareStatement("SELECT uniqueId FROM " + table + " WHERE Id = ?;");
			select.setInt(1, rowId);
			ResultSet rs = select.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Keeps the highest UID saved, since two pages may be saved at the same time.
	 */
	public static synchronized void saveUniqueMessageId(String table, int rowId, String uniqueId) throws SQLException {
		try (Connection con = getConnection()) {
			PreparedStatement update = con.prepareStatement("UPDATE " + table
					+ " SET uniqueId = ? WHERE Id = ? AND (uniqueId IS NULL OR CAST(uniqueId AS INTEGER) < ?);");
			update.setString(1, uniqueId);
			update.setInt(2, rowId);
			update.setLong(3, Long.parseLong(uniqueId));
			update.executeUpdate();
		}
	}

}
