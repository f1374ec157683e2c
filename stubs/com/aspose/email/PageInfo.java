// Replacement written for this project (no registry serves this library): the size and 0-based number of a page to list.
package com.aspose.email;

public class PageInfo {
	private final int itemsPerPage;
	private int pageOffset;

	public PageInfo(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public int getPageOffset() {
		return pageOffset;
	}
}
