// Replacement written for this project (no served package writes PST): a folder of the stand-in PersonalStorage, known by its path ('\\' between names).
package com.aspose.email;

import java.io.IOException;

public class FolderInfo {
	private final PersonalStorage pst;
	private final String path;

	/** A folder that belongs to no storage yet. */
	public FolderInfo() {
		this(null, "");
	}

	FolderInfo(PersonalStorage pst, String path) {
		this.pst = pst;
		this.path = path;
	}

	/** name may hold '\\' between levels; the stand-in needs no folder to exist before its messages. */
	public FolderInfo addSubFolder(String name, boolean createHierarchy) {
		return new FolderInfo(pst, path.isEmpty() ? name : path + "\\" + name);
	}

	/** Appends the message to the .pst file at once. */
	public void addMessage(MapiMessage message) {
		try {
			pst.append(path, message.mime);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
