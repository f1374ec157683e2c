package com.database;

import com.tool.info.ToolDetails;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class refreshgoogle {
	
	/**
	 * Windows keeps the database under APPDATA; every other OS gets the macOS Application Support
	 * path. Both end in a folder named by ToolDetails.messageboxtitle.
	 */
	public static Connection getConnection() throws SQLException {
		File file = null;
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			file = new File(System.getenv("APPDATA") + File.separator + ToolDetails.messageboxtitle);
		} else {
			// OS is Mac OS
			file = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator
					+ "Application Support" + File.separator + ToolDetails.messageboxtitle);
		}
	    // The folder must exist first, because SQLite creates the gToken file itself but not
	    // missing parent folders.
	    if (!file.exists()) {
	        file.mkdirs();
	        System.out.println("File create successs .....");
	    }
	    System.out.println(file.getAbsoluteFile() + File.separator+ "gToken");
	    String url = "jdbc:sqlite:" + file.getAbsoluteFile() + File.separator + "gToken";
		return DriverManager.getConnection(url);
	}

	public static void createTable() throws SQLException {
		// The connection, and its statement with it, is closed also when the statement fails
		try (Connection con = getConnection()) {
			// The insert never sets Id, so SQLite assigns it.
			String query = "CREATE TABLE IF NOT EXISTS Google (Id integer PRIMARY KEY, email Varchar(100),refreshToken Varchar(1000));";
			Statement stmt = con.createStatement();
			stmt.execute(query);
		}
	}

	public static void insertToken(String email, String token) throws SQLException {
		createTable();
		Connection con = getConnection();
		String insertQuery;
		System.out.println("token while saving");
		// Check whether a row already holds this email
		Statement selectStatement = con.createStatement();
		ResultSet rows = selectStatement.executeQuery("select * from Google;");
		boolean found = false;
		while (!found && rows.next()) {
			found = email.equals(rows.getString("email"));
		}
		// A new email gets its own row; a known one has its token updated.
		if (!found) {
			// Insert new row
			insertQuery = "INSERT INTO Google(refreshToken, email) VALUES (?, ?);";
		} else {
			// Update existing row
			insertQuery = "UPDATE Google SET refreshToken = ? WHERE email = ?;";
		}

		// Prepare and execute query
		PreparedStatement statement = con.prepareStatement(insertQuery);
		// Both queries take the token first and the email second.
		statement.setString(1, token);
		statement.setString(2, email);
		statement.executeUpdate();

		statement.close();
		con.close();
	}

	/**
	 * Returns null when no row has this email; with several matches, the last row read wins. The
	 * table must already exist.
	 */
	public static String getRefreshTokenDb(String email) throws SQLException {
		String refreshToken = null;
		// The connection, and its statement with it, is closed also when the query fails
		try (Connection con = getConnection()) {
			//预编译的查询语句，使用占位符 ? 代替具体的值
			String fetchQuery = "SELECT * FROM Google WHERE email= ? ;";
			// 准备 PreparedStatement 对象并设置参数值
			PreparedStatement statement = con.prepareStatement(fetchQuery);
			statement.setString(1, email);  // 设置占位符 ? 的值

			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				refreshToken = rs.getString("refreshToken");
				System.out.println("token inside sql");
			}
			statement.close();
		}
		return refreshToken;
	}

}
