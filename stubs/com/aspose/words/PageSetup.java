// Replacement written for this project (no registry serves this library): page margins, in points, for the PDF and image layout.
package com.aspose.words;

public class PageSetup {
	double left = 72, right = 72;

	public void setLeftMargin(double points) {
		left = points;
	}

	public void setRightMargin(double points) {
		right = points;
	}
}
