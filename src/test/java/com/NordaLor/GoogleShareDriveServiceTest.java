package com.NordaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.database.refreshgoogle;
import com.main.EmailWizardApplication;
import com.standin.DriveStandIn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copies two seeded shared drives through the Drive stand-in, as "Copy Shared Drives" does, with the
 * accounts' refresh tokens stored by refreshgoogle in a temporary user.home.
 */
class GoogleShareDriveServiceTest {

	@TempDir
	static Path tmp;

	@BeforeAll
	static void home() {
		// Set once before both tests, so every token they insert or read is kept under the temp
		// folder.
		System.setProperty("user.home", tmp.toString());
	}

	@Test
	void copiesEveryDriveWithItsTreeRootFilesAndContent() throws Exception {
		Path seed = tmp.resolve("seed");
		write(seed, "Team A/readme.txt", "root file");
		write(seed, "Team A/Docs/Notes.gdoc", "hello doc");
		write(seed, "Team A/Docs/Deep/Budget.gsheet", "a,b\n1,2");
		write(seed, "Team A/Docs/Deep/paper.pdf", "%PDF-1.4 x");
		write(seed, "Team B/b.txt", "b text");
		// A form (Drive exports none), more files than one page, more drives than one page
		write(seed, "Team A/Docs/Survey.gform", "a form");
		// The range 1000 to 2000 gives 1001 files; each name has four digits, so text order
		// matches number order.
		for (int i = 1000; i <= 2000; i++) {
			write(seed, "Team B/Many/" + i + ".txt", "");
		}
		// Teams C to K add nine empty drives, making eleven in all.
		for (char c = 'C'; c <= 'K'; c++) {
			Files.createDirectories(seed.resolve("Team " + c));
		}
		DriveStandIn drive = new DriveStandIn(0, seed.toFile());
		// The URL takes the port that drive.server is actually bound to.
		String url = "http://127.0.0.1:" + drive.server.getAddress().getPort() + "/";
		System.setProperty("google.drive.url", url);
		System.setProperty("google.token.url", url + "token");
		// The items in the store record the owning token, and the check below uses "dst-token" to
		// pick out the copies.
		refreshgoogle.insertToken("src@example.com", "src-token");
		refreshgoogle.insertToken("dst@example.com", "dst-token");
		// Else the destination would go to the browser sign-in
		assertEquals("dst-token", refreshgoogle.getRefreshTokenDb("dst@example.com"));
		EmailWizardApplication.textField_driveSource.setText("src@example.com");
		EmailWizardApplication.textField_driveDestination.setText("dst@example.com");
		try {
			EmailWizardApplication.copySharedDrives();
		} finally {
			// The server is stopped even when copying throws.
			drive.server.stop(0);
		}

		List<DriveStandIn.Item> copies = new ArrayList<>();
		// Copies are the items with no parent whose owner is "dst-token"; the assertion then
		// expects them in order from A to K.
		drive.store.values().stream().filter(d -> d.parent == null && "dst-token".equals(d.owner)).forEach(copies::add);
		assertEquals(List.of("Team A", "Team B", "Team C", "Team D", "Team E", "Team F", "Team G", "Team H", "Team I",
				"Team J", "Team K"), copies.stream().map(d -> d.name).toList());
		// Root files in the new drive's root, folders nested alike, Google files exported
		assertEquals(Map.of("readme.txt", "root file", "Docs/", "", "Docs/Notes", "hello doc", "Docs/Deep/", "",
				"Docs/Deep/Budget", "2", "Docs/Deep/paper.pdf", "%PDF-1.4 x"), tree(drive, copies.get(0).id, ""));
		Map<String, String> teamB = tree(drive, copies.get(1).id, "");
		// 1001 numbered files, plus b.txt, plus the "Many/" folder entry: 1001 + 1 + 1 = 1003.
		assertEquals(1003, teamB.size());
		assertEquals("b text", teamB.get("b.txt"));
		// The highest number shows that the last listing page was copied as well.
		assertEquals("", teamB.get("Many/2000.txt"));
		// The form is reported, not taken for copied
		assertTrue(EmailWizardApplication.textPane_log.getText().contains("Shared drives not copied: java.io.IOException: Not copied: [Survey]"),
				EmailWizardApplication.textPane_log.getText());
		// The last folder copied ends at 100
		assertEquals(100, EmailWizardApplication.progressBar_Downloading.getValue());
	}

	@Test
	void keepsTheTokenOfEachAccount() throws Exception {
		refreshgoogle.insertToken("one@example.com", "t1");
		refreshgoogle.insertToken("two@example.com", "t2");
		refreshgoogle.insertToken("one@example.com", "t1b");
		assertEquals("t1b", refreshgoogle.getRefreshTokenDb("one@example.com"));
		assertEquals("t2", refreshgoogle.getRefreshTokenDb("two@example.com"));
	}

	private static void write(Path root, String name, String text) throws Exception {
		// Parent folders are created first, so nested seed paths such as "Team A/Docs/Deep/..."
		// can be written.
		Files.createDirectories(root.resolve(name).getParent());
		Files.writeString(root.resolve(name), text);
	}

	/** Path of each item under parent -> its text ("" for a folder). */
	private static Map<String, String> tree(DriveStandIn drive, String parent, String prefix) throws Exception {
		Map<String, String> m = new TreeMap<>();
		for (DriveStandIn.Item it : drive.store.values()) {
			// Drives have a null parent, so the call is made on parent, never on it.parent.
			if (!parent.equals(it.parent)) {
				continue;
			}
			// Null data marks a folder: it gets an entry ending in "/", and its children are added
			// under that prefix, e.g. "Docs/" and then "Docs/Deep/".
			if (it.data == null) {
				m.put(prefix + it.name + "/", "");
				m.putAll(tree(drive, it.id, prefix + it.name + "/"));
			} else if (it.name.equals("Notes")) {
				// Notes was seeded as a .gdoc, so its bytes are read as a Word document, and the
				// first paragraph holds the seeded text.
				try (XWPFDocument d = new XWPFDocument(new ByteArrayInputStream(it.data))) {
					m.put(prefix + it.name, d.getParagraphs().get(0).getText());
				}
			} else if (it.name.equals("Budget")) {
				// Budget was seeded as "a,b\n1,2"; row 1, cell 1 of the first sheet holds "2".
				try (XSSFWorkbook w = new XSSFWorkbook(new ByteArrayInputStream(it.data))) {
					m.put(prefix + it.name, w.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
				}
			} else {
				// Every other file is compared as its raw UTF-8 text.
				m.put(prefix + it.name, new String(it.data, StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
