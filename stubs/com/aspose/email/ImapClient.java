// Replacement written for this project (no registry serves this library): an IMAP client handed on to Angus Mail (jakarta.mail).
package com.aspose.email;

import jakarta.mail.FetchProfile;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.angus.mail.imap.IMAPFolder;

/**
 * One logged-in store and the folder selected last (READ_ONLY). Every failure is thrown as a
 * RuntimeException whose cause is the jakarta.mail exception, so a lost connection can be found
 * by walking the causes.
 */
public class ImapClient {
	private final Store store;
	private Folder current;

	public ImapClient(String host, int port, String username, String password) {
		String protocol = port == 993 ? "imaps" : "imap";
		Properties props = new Properties();
		// A dead connection must end in an exception, not in a wait without end.
		props.put("mail." + protocol + ".connectiontimeout", "60000");
		props.put("mail." + protocol + ".timeout", "120000");
		try {
			store = Session.getInstance(props).getStore(protocol);
			store.connect(host, port, username, password);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Every folder of the account, INBOX included. */
	public ImapFolderInfoCollection listFolders() {
		try {
			return infos(store.getDefaultFolder().list("*"));
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The direct children of parentFolder. */
	public ImapFolderInfoCollection listFolders(String parentFolder) {
		try {
			return infos(store.getFolder(parentFolder).list("%"));
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public ImapFolderInfo getFolderInfo(IConnection conn, String folderName) {
		try {
			return info(store.getFolder(folderName));
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public IConnection createConnection() {
		return new IConnection(this);
	}

	/** Opens the folder READ_ONLY; it stays the current folder. */
	public synchronized void selectFolder(String folderName) {
		try {
			open(folderName);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	public void selectFolder(IConnection conn, String folderName) {
		selectFolder(folderName);
	}

	/** The UIDs of page number page (0-based) of the folder settings names. */
	public ImapPageInfo listMessagesByPage(int itemsPerPage, int page, PageSettings settings) {
		return listPage(null, itemsPerPage, page, settings);
	}

	/** The same, counting only the messages the query matches. */
	public ImapPageInfo listMessagesByPage(MailQuery query, PageInfo pageInfo, PageSettings settings) {
		return listPage(query, pageInfo.getItemsPerPage(), pageInfo.getPageOffset(), settings);
	}

	/** The whole message with that UID; one fetch at a time. */
	public synchronized MailMessage fetchMessage(String folderName, String uniqueId) {
		try {
			Folder folder = open(folderName);
			Message message = ((UIDFolder) folder).getMessageByUID(Long.parseLong(uniqueId));
			if (message == null) {
				throw new MessagingException("No message with UID " + uniqueId + " in " + folderName);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			message.writeTo(bytes);
			MailMessage mail = MailMessage.load(new ByteArrayInputStream(bytes.toByteArray()));
			mail.mime.setFlags(message.getFlags(), true);
			return mail;
		} catch (MessagingException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void dispose() {
		close();
	}

	/** Closes the folder and the store; failures are ignored. */
	public synchronized void close() {
		try {
			if (current != null && current.isOpen()) {
				current.close(false);
			}
		} catch (MessagingException e) {
		}
		try {
			store.close();
		} catch (MessagingException e) {
		}
	}

	private Folder open(String folderName) throws MessagingException {
		if (current == null || !current.isOpen() || !current.getFullName().equals(folderName)) {
			if (current != null && current.isOpen()) {
				current.close(false);
			}
			current = store.getFolder(folderName);
			current.open(Folder.READ_ONLY);
		}
		return current;
	}

	// Sequence numbers follow UID order, so a slice of the messages is a slice of the UIDs.
	private synchronized ImapPageInfo listPage(MailQuery query, int size, int page, PageSettings settings) {
		try {
			Folder folder = open(settings.getFolderName());
			Message[] all = query == null ? folder.getMessages() : query.search(folder);
			int from = Math.min(page * size, all.length);
			int to = Math.min(from + size, all.length);
			Message[] slice = new Message[to - from];
			for (int i = 0; i < slice.length; i++) {
				slice[i] = all[settings.isAscendingSorting() ? from + i : all.length - 1 - from - i];
			}
			FetchProfile profile = new FetchProfile();
			profile.add(UIDFolder.FetchProfileItem.UID);
			folder.fetch(slice, profile);
			ImapMessageInfoCollection items = new ImapMessageInfoCollection();
			for (Message message : slice) {
				items.add(new ImapMessageInfo(((UIDFolder) folder).getUID(message)));
			}
			return new ImapPageInfo(items, to == all.length);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	private static ImapFolderInfoCollection infos(Folder[] folders) throws MessagingException {
		ImapFolderInfoCollection list = new ImapFolderInfoCollection();
		for (Folder folder : folders) {
			list.add(info(folder));
		}
		return list;
	}

	// LIST attributes tell about children; without them the children are listed.
	private static ImapFolderInfo info(Folder folder) throws MessagingException {
		String attributes = String.join(" ", ((IMAPFolder) folder).getAttributes()).toLowerCase();
		int type = folder.getType();
		boolean children = attributes.contains("\\haschildren") || !attributes.contains("\\hasnochildren")
				&& (type & Folder.HOLDS_FOLDERS) != 0 && folder.list("%").length > 0;
		int total = (type & Folder.HOLDS_MESSAGES) != 0 ? folder.getMessageCount() : 0;
		return new ImapFolderInfo(folder.getFullName(), children, total);
	}
}
