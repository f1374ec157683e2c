// Replacement written for this project (no served package writes PST): a plain stand-in .pst, a file that grows with each added message (a "Folder:" and a "Length:" line, a blank line, the message's MIME).
package com.aspose.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PersonalStorage {
	private final OutputStream out;
	private final MessageStore store;
	private final FolderInfo root = new FolderInfo(this, "");

	private PersonalStorage(String path, boolean append) throws IOException {
		out = new FileOutputStream(path, append);
		store = new MessageStore(new File(path).getName().replaceFirst("(?i)\\.pst$", ""));
	}

	/** Creates (or empties) the file; the version is not used by the stand-in. */
	public static PersonalStorage create(String path, int version) {
		try {
			return new PersonalStorage(path, false);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens an existing file; the messages added go after those it holds. */
	public static PersonalStorage fromFile(String path) {
		try {
			return new PersonalStorage(path, true);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public MessageStore getStore() {
		return store;
	}

	public FolderInfo getRootFolder() {
		return root;
	}

	/** Writes one message record at once, so the file's size follows the messages added. */
	synchronized void append(String folder, byte[] mime) throws IOException {
		out.write(("Folder: " + folder + "\r\nLength: " + mime.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(mime);
		out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
	}

	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
