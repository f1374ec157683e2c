/*
 * Builds file names for saved messages from a timestamp and a subject, with the subject first
 * passed through TestEmailClient.namingConvention.
 */
package lannolor.Icloud.util;

import com.chilkatsoft.CkEmail;
import com.meldelix.TestEmailClient;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CkFileNamingUtils {

	public static String namingConvention(String subject) {
		return TestEmailClient.namingConvention(subject);
	}

	/**
	 * The message's date and time, then its subject, e.g. "2024-05-01 13-45-10_Hello".
	 */
	public static String buildFileName(CkEmail email, long time) {
		// time is in epoch milliseconds and is formatted in the default time zone; '-' is used
		// between the time fields, not ':'.
		return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(time)) + "_" + namingConvention(email.subject());
	}

}
