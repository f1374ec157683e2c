// Replacement written for this project (no registry serves this library): rows of cells saved as a CSV file.
package com.aspose.cells;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

public class Workbook {
	private final TreeMap<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();

	public void putValue(int row, int column, String value) {
		rows.computeIfAbsent(row, r -> new TreeMap<>()).put(column, value);
	}

	/** The rows that have cells, in row order, as RFC 4180 CSV; a missing cell is an empty field. */
	public void save(String csvPath) {
		StringBuilder sb = new StringBuilder();
		for (TreeMap<Integer, String> cells : rows.values()) {
			for (int c = 0; c <= cells.lastKey(); c++) {
				String v = cells.get(c);
				if (c > 0) {
					sb.append(',');
				}
				if (v != null && v.matches("(?s).*[,\"\r\n].*")) {
					v = '"' + v.replace("\"", "\"\"") + '"';
				}
				sb.append(v == null ? "" : v);
			}
			sb.append("\r\n");
		}
		try {
			Files.write(Paths.get(csvPath), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
