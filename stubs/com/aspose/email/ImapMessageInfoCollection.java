// Replacement written for this project (no registry serves this library): the messages of one page that ImapClient lists.
package com.aspose.email;

import java.util.ArrayList;

public class ImapMessageInfoCollection extends ArrayList<ImapMessageInfo> {
	public ImapMessageInfo get_Item(int index) {
		return get(index);
	}
}
