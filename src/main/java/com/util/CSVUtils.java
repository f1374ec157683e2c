/*
 * Creates and saves the Workbook that message rows go into: createCSVStructure puts the HEADER
 * names into columns 0 to 6 of the given row of a new Workbook, and saveCSV writes the workbook to
 * the file's absolute path.
 */
package com.util;

import com.aspose.cells.Workbook;

import java.io.File;

public class CSVUtils {

	/**
	 * The columns that CsvAndAttachmentUtils.saveCSVEmailandTask fills, in the same order.
	 */
	private static final String[] HEADER = { "From", "To", "Cc", "Bcc", "Subject", "Date", "Body" };

	public static Workbook createCSVStructure(int row) {
		Workbook workbook = new Workbook();
		for (int i = 0; i < HEADER.length; i++) {
			workbook.putValue(row, i, HEADER[i]);
		}
		return workbook;
	}

	public static Workbook saveCSV(Workbook workbook, File finalDestination) {
		workbook.save(finalDestination.getAbsolutePath());
		return workbook;
	}

}
