/*
 * Carries one page of one IMAP folder as a Runnable, so an executor can run it later; run hands
 * the folder and page fixed at construction to ImapEmailBackUp.backupMail.
 */
package com.belleNor;

import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapPageInfo;
import com.download.email.ImapEmailBackUp;

/**
 * The task EmailBackupProcess submits for one page of a folder.
 */
public class EmailProcessor implements Runnable {

	private final ImapFolderInfo imapFolderInfo;
	private final ImapPageInfo pageInfo;

	public EmailProcessor(ImapFolderInfo imapFolderInfo, ImapPageInfo pageInfo) {
		this.imapFolderInfo = imapFolderInfo;
		this.pageInfo = pageInfo;
	}

	@Override
	public void run() {
		ImapEmailBackUp.backupMail(imapFolderInfo, pageInfo);
	}

}
