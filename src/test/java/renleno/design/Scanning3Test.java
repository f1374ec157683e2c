/*
 * Builds a Scanning3 dialog over three addresses and checks that its table numbers and lists them
 * in order, that its text pane begins with the license notice, and that clicking its first button,
 * while the dialog is shown, disposes it.
 */
package renleno.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class Scanning3Test {

	/** The first component of that type, depth first (the OK button comes before the scroll bars' arrows). */
	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void listsTheIdsUnderTheNoticeAndOkClosesIt() throws Exception {
		List<Object> ids = List.of("a@mail.example", "b@mail.example", "c@mail.example");
		Scanning3 dialog = new Scanning3(new DialogBoxx(), new ArrayList<>(ids), 2, 3);
		JTable table = find(dialog, JTable.class);
		assertEquals(3, table.getRowCount());
		for (int row = 0; row < 3; row++) {
			// Column 0 holds the 1-based number with a trailing dot, so row 0 reads "1."; trim
			// lets the cells carry padding.
			assertEquals((row + 1) + ".", table.getValueAt(row, 0).toString().trim());
			assertEquals(ids.get(row), table.getValueAt(row, 1).toString().trim());
		}
		assertTrue(find(dialog, JTextPane.class).getText().startsWith("Admin License"));
		// the modal dialog's own event loop runs the click
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(dialog.isShowing());
			find(dialog, JButton.class).doClick();
		});
		// Not displayable means the click disposed the dialog rather than only hiding it;
		// invokeAndWait has returned, so the click has already run.
		assertFalse(dialog.isDisplayable());
	}

}
