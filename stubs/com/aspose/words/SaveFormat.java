// Replacement written for this project (no registry serves this library): save format codes of the text document.
package com.aspose.words;

public class SaveFormat {
	public static final int DOCX = 20;
	public static final int DOCM = 21;
	public static final int PDF = 40;
	public static final int TEXT = 70;
	public static final int PNG = 101;
	public static final int JPEG = 104;
}
