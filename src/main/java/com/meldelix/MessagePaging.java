/*
 * Wraps an ImapClient to read a folder's size: getTotalMessage passes the connection that
 * client.createConnection() returns, with the folder name, to getFolderInfo and returns the
 * folder's total message count.
 */
package com.meldelix;

import com.aspose.email.ImapClient;

public class MessagePaging {

	private final ImapClient client;

	private MessagePaging(ImapClient client) {
		this.client = client;
	}

	public int getTotalMessage(String folderName) {
		return client.getFolderInfo(client.createConnection(), folderName).getTotalMessageCount();
	}

	public static class Builder {
		private final ImapClient client;

		public Builder(ImapClient client) {
			this.client = client;
		}

		public MessagePaging build() {
			return new MessagePaging(client);
		}
	}

}
