/*
 * Lists the supported file formats and, when the class loads, fills two parallel public lists in
 * the same order: each format's name and the classpath path of its image.
 */
package com.ixdavik;

import java.util.ArrayList;

public enum FileFormat {
	PST,
	MSG,
	MBOX,
	EML,
	EMLX,
	HTML,
	PDF,
	CSV,
	DOCX,
	JPEG,
	DOCM,
	TEXT,
	PNG;
	
	/**
	 * Mutable and shared by all callers; the entry at index i here pairs with the entry at index i
	 * in fileFormatOutputImage.
	 */
	public static ArrayList<String> fileFormatOutput =  new ArrayList<>();
	public static ArrayList<String> fileFormatOutputImage =  new ArrayList<>();
	static {
		fileFormatOutput.add(PST.name());
		fileFormatOutput.add(MSG.name());
		fileFormatOutput.add(MBOX.name());
		fileFormatOutput.add(EML.name());
		fileFormatOutput.add(EMLX.name());
		fileFormatOutput.add(HTML.name());
		fileFormatOutput.add(PDF.name());
		fileFormatOutput.add(CSV.name());
		fileFormatOutput.add(DOCX.name());
		fileFormatOutput.add(JPEG.name());
		fileFormatOutput.add(DOCM.name());
		fileFormatOutput.add(TEXT.name());
		fileFormatOutput.add(PNG.name());
		
		// Appended in the same order as the names above, so a new format needs its image added at
		// the same position, or every later pairing shifts by one.
		fileFormatOutputImage.add("/pst-cb.png");
		fileFormatOutputImage.add("/msg-cb.png");
		fileFormatOutputImage.add("/mbox-cb.png");
		fileFormatOutputImage.add("/eml-cb.png");
		fileFormatOutputImage.add("/emlx-cb.png");
		fileFormatOutputImage.add("/html-cb.png");
		fileFormatOutputImage.add("/pdf-cb.png");
		fileFormatOutputImage.add("/csv-cb.png");
		fileFormatOutputImage.add("/docx-cb.png");
		fileFormatOutputImage.add("/jpg-cb.png");
		fileFormatOutputImage.add("/docm-cb.png");
		fileFormatOutputImage.add("/txt-cb.png");
		fileFormatOutputImage.add("/png-cb.png");
		
		
		
	}

}
