// Replacement written for this project (no registry serves this library): how Document reads its input.
package com.aspose.words;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LoadOptions {
	int loadFormat;
	Charset encoding = StandardCharsets.UTF_8;

	public void setLoadFormat(int loadFormat) {
		this.loadFormat = loadFormat;
	}

	/** Charset of an HTML input that comes without MIME headers. */
	public void setEncoding(Charset encoding) {
		this.encoding = encoding;
	}

	public void setPreserveIncludePictureField(boolean preserve) {
		// Pictures are not laid out, so there is no field to keep.
	}
}
