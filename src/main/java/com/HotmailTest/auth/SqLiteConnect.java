package com.HotmailTest.auth;

import com.database.refreshgoogle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the Outlook refresh token of each signed-in account in the Hotmail table of the same
 * SQLite file as refreshgoogle.
 */
public class SqLiteConnect {

	private static Connection connect() throws SQLException {
		Connection con = refreshgoogle.getConnection();
		con.createStatement().execute(
				"CREATE TABLE IF NOT EXISTS Hotmail (email Varchar(100) PRIMARY KEY, refreshToken Varchar(4000));");
		return con;
	}

	// A second sign-in of the same account replaces its token.
	public static void saveCredentials(String email, String refreshToken) throws SQLException {
		try (Connection con = connect();
				PreparedStatement statement = con
						.prepareStatement("INSERT OR REPLACE INTO Hotmail(email, refreshToken) VALUES (?, ?);")) {
			statement.setString(1, email);
			statement.setString(2, refreshToken);
			statement.executeUpdate();
		}
	}

	/**
	 * Returns null when this email has never signed in.
	 */
	public static Credentials getCredentials(String email) throws SQLException {
		try (Connection con = connect();
				PreparedStatement statement = con.prepareStatement("SELECT refreshToken FROM Hotmail WHERE email = ?;")) {
			statement.setString(1, email);
			ResultSet rs = statement.executeQuery();
			return rs.next() ? new Credentials(rs.getString("refreshToken")) : null;
		}
	}

}
