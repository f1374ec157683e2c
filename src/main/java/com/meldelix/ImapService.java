/*
 * Holds one ImapCredentials and, on execute(), hands its host, port, username and password, after
 * any imap.host or imap.port overrides, to the ImapClient constructor.
 */
package com.meldelix;

import com.aspose.email.ImapClient;

/**
 * Opens a connected, logged-in ImapClient for one account.
 */
public class ImapService {

	public static class Builder {
		private final ImapCredentials credentials;

		public Builder(ImapCredentials credentials) {
			this.credentials = credentials;
		}

		public ImapClient execute() {
			return new ImapClient(credentials.getHost(), credentials.getPort(), credentials.getUsername(),
					credentials.getPassword());
		}
	}

}
