// Replacement written for this project (no registry serves this library): a sent-date query, handed on to Angus Mail (jakarta.mail) as an IMAP SEARCH.
package com.aspose.email;

import jakarta.mail.FetchProfile;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.search.AndTerm;
import jakarta.mail.search.ComparisonTerm;
import jakarta.mail.search.SentDateTerm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages sent on or after sentSince's day and before sentBefore's day (SENTSINCE, SENTBEFORE);
 * with no sentBefore, those sent on sentSince's day, asked as SENTSINCE that day SENTBEFORE the
 * next (the same as SENTON, which some servers answer wrongly). Days are those of this machine.
 */
public class MailQuery {
	private final Date sentSince;
	private final Date sentBefore;

	public MailQuery(Date sentSince, Date sentBefore) {
		this.sentSince = sentSince;
		this.sentBefore = sentBefore != null ? sentBefore
				: Date.from(day(sentSince).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/** The matching messages of the open folder in sequence order. */
	Message[] search(Folder folder) throws MessagingException {
		try {
			return folder.search(new AndTerm(new SentDateTerm(ComparisonTerm.GE, sentSince), new SentDateTerm(ComparisonTerm.LT, sentBefore)));
		} catch (MessagingException e) {
			if (!folder.isOpen()) {
				throw e;
			}
			// The server refused the search: the Date headers are compared here.
			Message[] all = folder.getMessages();
			FetchProfile profile = new FetchProfile();
			profile.add(FetchProfile.Item.ENVELOPE);
			folder.fetch(all, profile);
			List<Message> hits = new ArrayList<>();
			for (Message message : all) {
				if (matches(message.getSentDate())) {
					hits.add(message);
				}
			}
			return hits.toArray(new Message[0]);
		}
	}

	private boolean matches(Date sent) {
		if (sent == null) {
			return false;
		}
		LocalDate day = day(sent);
		return !day.isBefore(day(sentSince)) && day.isBefore(day(sentBefore));
	}

	private static LocalDate day(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
