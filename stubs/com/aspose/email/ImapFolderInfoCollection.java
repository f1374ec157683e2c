// Replacement written for this project (no registry serves this library): the folders ImapClient lists.
package com.aspose.email;

import java.util.ArrayList;

public class ImapFolderInfoCollection extends ArrayList<ImapFolderInfo> {
	public ImapFolderInfo get_Item(int index) {
		return get(index);
	}
}
