// Replacement written for this project (no registry serves this library): load format codes of the text document.
package com.aspose.words;

public class LoadFormat {
	public static final int MHTML = 20;
}
