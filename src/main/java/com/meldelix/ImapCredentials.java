package com.meldelix;

/**
 * The account an ImapService connects with. The settings imap.host and imap.port (system
 * properties) replace the host and port named in the code, e.g. to point at a local server.
 */
public class ImapCredentials {

	private final String username;
	private final String password;
	private final String host;
	private final int port;

	private ImapCredentials(Builder builder) {
		this.username = builder.username;
		this.password = builder.password;
		this.host = System.getProperty("imap.host", builder.host);
		this.port = Integer.getInteger("imap.port", builder.port);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public static class Builder {
		private final String username;
		private final String password;
		private String host;
		private int port = 993;

		public Builder(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public Builder setHost(String host) {
			this.host = host;
			return this;
		}

		public Builder setPort(int port) {
			this.port = port;
			return this;
		}

		public ImapCredentials build() {
			return new ImapCredentials(this);
		}
	}

}
