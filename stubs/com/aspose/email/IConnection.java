// Replacement written for this project (no registry serves this library): a handle on an ImapClient's session, handed on to Angus Mail (jakarta.mail).
package com.aspose.email;

/**
 * The client's one session serves every handle, so the client does all the work.
 */
public class IConnection {
	final ImapClient client;

	public IConnection(ImapClient client) {
		this.client = client;
	}
}
