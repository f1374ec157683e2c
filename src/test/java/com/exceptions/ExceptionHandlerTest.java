/*
 * Checks the retry decision of ExceptionHandler: a lost socket connection makes both handlers
 * return true, while a missing folder or a bad argument makes them return false.
 */
package com.exceptions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.MessagingException;

import java.io.FileNotFoundException;
import java.net.SocketException;

import org.junit.jupiter.api.Test;

class ExceptionHandlerTest {

	@Test
	void onlyALostConnectionIsWorthARetry() {
		// The SocketException sits two causes below the exception that is passed in, so a true
		// result can come only from searching the cause chain.
		Exception lost = new RuntimeException(new MessagingException("read", new SocketException("Connection reset")));
		assertTrue(new ExceptionHandler(lost).migrationExceptionHandler());
		assertTrue(new ExceptionHandler(lost).uploadOneDriveFiles());
		Exception disk = new RuntimeException(new FileNotFoundException("no such folder"));
		assertFalse(new ExceptionHandler(disk).migrationExceptionHandler());
		assertFalse(new ExceptionHandler(new IllegalArgumentException("bad date")).uploadOneDriveFiles());
	}

}
