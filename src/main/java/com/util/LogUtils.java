package com.util;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.slf4j.Logger;

public class LogUtils {

	/**
	 * Logs the line and appends it to the log pane, scrolled to it.
	 */
	public static void setTextToLogScreen(JTextPane textPane, Logger logger, String text) {
		logger.info(text);
		Document document = textPane.getDocument();
		try {
			document.insertString(document.getLength(), text + "\n", null);
			// The last line stays in view
			textPane.setCaretPosition(document.getLength());
		} catch (BadLocationException e) {
			logger.error("Log pane not updated", e);
		}
	}

}
