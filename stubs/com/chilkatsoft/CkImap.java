// Replacement written for this project (no registry serves this library): an IMAP client handed on to Angus Mail (jakarta.mail).
package com.chilkatsoft;

import jakarta.mail.FetchProfile;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.search.AndTerm;
import jakarta.mail.search.ComparisonTerm;
import jakarta.mail.search.SearchTerm;
import jakarta.mail.search.SentDateTerm;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.angus.mail.imap.IMAPFolder;

/**
 * Chilkat style: no exception leaves a method; a failure returns false or null and keeps its
 * message for lastErrorText().
 */
public class CkImap {
	private String host;
	private int port = 143;
	private boolean ssl;
	private Store store;
	private IMAPFolder folder;
	private boolean success;
	private String error = "";

	private interface Call<T> {
		T run() throws Exception;
	}

	private <T> T call(Call<T> c, T failed) {
		try {
			T v = c.run();
			success = true;
			error = "";
			return v;
		} catch (Exception e) {
			success = false;
			error = e.toString();
			return failed;
		}
	}

	public void put_Port(int port) {
		this.port = port;
	}

	public void put_Ssl(boolean ssl) {
		this.ssl = ssl;
	}

	/** Keeps the host; the connection is opened by Login. */
	public boolean Connect(String host) {
		this.host = host;
		// Chilkat's Connect opens the socket and reads the server greeting, but this stub only
		// keeps the host, so an unreachable or wrong server shows up first as a failed Login.
		return call(() -> true, false);
	}

	public boolean Login(String user, String password) {
		return call(() -> {
			Disconnect();
			String protocol = ssl ? "imaps" : "imap";
			Properties props = new Properties();
			props.put("mail." + protocol + ".connectiontimeout", "60000");
			props.put("mail." + protocol + ".timeout", "300000");
			store = Session.getInstance(props).getStore(protocol);
			store.connect(host, port, user, password);
			return true;
		}, false);
	}

	/** True while the server answers a NOOP (on the store's and the selected folder's connection). */
	public boolean Noop() {
		return call(() -> {
			if (store == null || !store.isConnected()) {
				throw new IllegalStateException("Not connected");
			}
			if (folder != null && folder.isOpen()) {
				folder.doCommand(p -> {
					p.noop();
					return null;
				});
			}
			return true;
		}, false);
	}

	public boolean Disconnect() {
		return call(() -> {
			try {
				if (folder != null && folder.isOpen()) {
					folder.close(false);
				}
				if (store != null) {
					store.close();
				}
			} catch (Exception e) {
				// the session is dropped either way
			}
			folder = null;
			store = null;
			return true;
		}, false);
	}

	public CkMailboxes ListMailboxes(String reference, String wildcard) {
		return call(() -> {
			Folder base = reference == null || reference.isEmpty() ? store.getDefaultFolder() : store.getFolder(reference);
			List<String> names = new ArrayList<>();
			for (Folder f : base.list(wildcard)) {
				names.add(f.getFullName());
			}
			return new CkMailboxes(names);
		}, null);
	}

	/** True also when the mailbox exists already. */
	public boolean CreateMailbox(String name) {
		return call(() -> {
			Folder f = store.getFolder(name);
			if (!f.exists() && !f.create(Folder.HOLDS_MESSAGES)) {
				throw new IllegalStateException("Could not create " + name);
			}
			return true;
		}, false);
	}

	/** Opens the mailbox read-only: a backup leaves the source as it is. */
	public boolean SelectMailbox(String name) {
		return call(() -> {
			if (folder != null && folder.isOpen()) {
				folder.close(false);
			}
			folder = null;
			IMAPFolder f = (IMAPFolder) store.getFolder(name);
			// Chilkat's SelectMailbox selects read-write (ExamineMailbox is its read-only form),
			// while this stub always opens read-only, so fetching here never sets flags such as
			// \Seen.
			f.open(Folder.READ_ONLY);
			folder = f;
			return true;
		}, false);
	}

	/** Criteria: "ALL", "SENTSINCE d-MMM-yyyy SENTBEFORE d-MMM-yyyy" or "SENTON d-MMM-yyyy". */
	public CkMessageSet Search(String criteria, boolean bUid) {
		return call(() -> {
			String[] w = criteria.trim().split("\\s+");
			SimpleDateFormat f = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
			Message[] found;
			if (w.length == 1 && w[0].equalsIgnoreCase("ALL")) {
				found = folder.getMessages();
			} else {
				SearchTerm term;
				if (w.length == 4 && w[0].equalsIgnoreCase("SENTSINCE") && w[2].equalsIgnoreCase("SENTBEFORE")) {
					term = new AndTerm(new SentDateTerm(ComparisonTerm.GE, f.parse(w[1])), new SentDateTerm(ComparisonTerm.LT, f.parse(w[3])));
				} else if (w.length == 2 && w[0].equalsIgnoreCase("SENTON")) {
					term = new SentDateTerm(ComparisonTerm.EQ, f.parse(w[1]));
				} else {
					// Chilkat hands the criteria to the server, so any IMAP search works there,
					// but this stub accepts only the three forms above and fails on all others.
					throw new IllegalArgumentException("Unsupported search criteria: " + criteria);
				}
				found = folder.search(term);
			}
			long[] ids = new long[found.length];
			if (bUid) {
				FetchProfile fp = new FetchProfile();
				fp.add(UIDFolder.FetchProfileItem.UID);
				folder.fetch(found, fp);
			}
			for (int i = 0; i < found.length; i++) {
				ids[i] = bUid ? folder.getUID(found[i]) : found[i].getMessageNumber();
			}
			Arrays.sort(ids);
			return new CkMessageSet(ids);
		}, null);
	}

	public CkEmail FetchSingle(int id, boolean bUid) {
		return call(() -> {
			Message m = bUid ? folder.getMessageByUID(id) : folder.getMessage(id);
			if (m == null) {
				throw new IllegalArgumentException("No message " + id);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m.writeTo(out);
			CkEmail email = new CkEmail();
			if (!email.SetFromMimeBytes(out.toByteArray())) {
				throw new IllegalStateException("Unreadable MIME of message " + id);
			}
			return email;
		}, null);
	}

	public boolean AppendMail(String mailbox, CkEmail email) {
		return call(() -> {
			store.getFolder(mailbox).appendMessages(new Message[] { email.msg });
			return true;
		}, false);
	}

	public boolean get_LastMethodSuccess() {
		return success;
	}

	public String lastErrorText() {
		return error;
	}
}
