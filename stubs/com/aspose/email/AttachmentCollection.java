// Replacement written for this project (no registry serves this library): the attachments of a message.
package com.aspose.email;

import java.util.ArrayList;

public class AttachmentCollection extends ArrayList<Attachment> {
	public Attachment get_Item(int index) {
		return get(index);
	}
}
