// Replacement written for this project (no registry serves this library): the one section of a Document.
package com.aspose.words;

public class Section {
	final PageSetup pageSetup = new PageSetup();

	public PageSetup getPageSetup() {
		return pageSetup;
	}
}
