// Replacement written for this project (no registry serves this library): embeds files into an existing PDF, handed on to PDFBox.
package com.aspose.pdf.facades;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class PdfContentEditor {
	private PDDocument doc;

	/** Reads the whole file into memory, so that save may write over it. */
	public void bindPdf(String path) {
		try {
			doc = Loader.loadPDF(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds the data as an embedded file, next to the files embedded before. */
	public void addDocumentAttachment(InputStream data, String name, String description) {
		try {
			byte[] bytes = data.readAllBytes();
			PDEmbeddedFile ef = new PDEmbeddedFile(doc, new ByteArrayInputStream(bytes));
			ef.setSize(bytes.length);
			PDComplexFileSpecification spec = new PDComplexFileSpecification();
			spec.setFile(name);
			spec.setFileUnicode(name);
			spec.setFileDescription(description);
			spec.setEmbeddedFile(ef);
			spec.setEmbeddedFileUnicode(ef);
			PDDocumentCatalog catalog = doc.getDocumentCatalog();
			PDDocumentNameDictionary names = catalog.getNames();
			if (names == null) {
				names = new PDDocumentNameDictionary(catalog);
				catalog.setNames(names);
			}
			PDEmbeddedFilesNameTreeNode tree = names.getEmbeddedFiles();
			Map<String, PDComplexFileSpecification> files = new HashMap<>();
			if (tree == null) {
				tree = new PDEmbeddedFilesNameTreeNode();
				names.setEmbeddedFiles(tree);
			} else if (tree.getNames() != null) {
				files.putAll(tree.getNames());
			}
			files.put(name, spec);
			tree.setNames(files);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void save(String path) {
		try (OutputStream out = Files.newOutputStream(Paths.get(path))) {
			doc.save(out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		try {
			doc.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
