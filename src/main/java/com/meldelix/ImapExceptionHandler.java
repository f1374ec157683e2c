package com.meldelix;

import com.exceptions.ExceptionHandler;

/**
 * True from execute() when the failure was a lost connection, so the folder is worth retrying.
 */
public class ImapExceptionHandler {

	public static class Builder {
		private Exception exception;

		public Builder setException(Exception exception) {
			this.exception = exception;
			return this;
		}

		public boolean execute() {
			return new ExceptionHandler(exception).migrationExceptionHandler();
		}
	}

}
