// Replacement written for this project (no registry serves this library): the folder and order that ImapClient pages through.
package com.aspose.email;

public class PageSettings {
	private String folderName;
	private boolean ascendingSorting = true;
	private IConnection connection;

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setAscendingSorting(boolean ascendingSorting) {
		this.ascendingSorting = ascendingSorting;
	}

	boolean isAscendingSorting() {
		return ascendingSorting;
	}

	public void setConnection(IConnection connection) {
		this.connection = connection;
	}
}
