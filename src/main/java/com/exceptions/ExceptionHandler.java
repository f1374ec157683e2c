package com.exceptions;

import com.microsoft.graph.http.GraphServiceException;

import jakarta.mail.FolderClosedException;
import jakarta.mail.StoreClosedException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.eclipse.angus.mail.iap.ConnectionException;
import org.eclipse.angus.mail.util.MailConnectException;

/**
 * Tells from a failure whether a retry after reconnecting is worth it. The whole cause chain is
 * read, because the IMAP and Graph clients wrap what the network threw.
 */
public class ExceptionHandler {

	private final Exception exception;

	public ExceptionHandler(Exception exception) {
		this.exception = exception;
	}

	/**
	 * True when the connection was lost; any other failure (a bad message, a file that can't be
	 * written) gives false, so the caller moves on instead of retrying forever.
	 */
	public boolean migrationExceptionHandler() {
		for (Throwable t = exception; t != null; t = t.getCause()) {
			if (t instanceof SocketException || t instanceof SocketTimeoutException || t instanceof UnknownHostException
					|| t instanceof FolderClosedException || t instanceof StoreClosedException
					|| t instanceof MailConnectException || t instanceof ConnectionException) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when an upload failed for a lost connection or an expired token (HTTP 401).
	 */
	public boolean uploadOneDriveFiles() {
		for (Throwable t = exception; t != null; t = t.getCause()) {
			if (t instanceof GraphServiceException && ((GraphServiceException) t).getResponseCode() == 401) {
				return true;
			}
		}
		return migrationExceptionHandler();
	}

}
