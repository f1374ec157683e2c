package com.HotmailTest.auth;

/**
 * What SqLiteConnect keeps for one Outlook account.
 */
public class Credentials {

	private final String refreshToken;

	public Credentials(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

}
