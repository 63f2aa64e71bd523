/*
 * Drives a PanelEvent the way a user would, on a dump of traces and system tests written with
 * TestDumps, firing SWT events through send and key instead of real input. The first test covers
 * the event tree, the text shown for a selected event, filtering through the search field,
 * stepping through hits with the arrow buttons, the green colour of the current hit and the yellow
 * of the others, and Ctrl+ and Ctrl- zoom. The second covers the nested dump's menu, the detached
 * file and the message boxes. Each test calls open first, because it sets the shell and file
 * fields that close and the detach checks use.
 */
package com.ibm.ts.citi.hamlet.panels;

import static com.ibm.ts.citi.hamlet.panels.TraceDumps.trace;
import static com.ibm.ts.citi.platform.HostPanels.find;
import static com.ibm.ts.citi.platform.HostPanels.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.platform.HostPanels;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

class PanelEventTest {
	@TempDir
	Path dir;
	Shell shell;
	Path file;

	@AfterEach
	void close() {
		shell.dispose();
	}

	PanelEvent open(byte[] dump) throws Exception {
		file = TestDumps.write(dir, "a.dmp", dump);
		shell = HostPanels.shell();
		PanelEvent panel = new PanelEvent(shell, SWT.NONE, HostPanels.model(file), "model", null);
		panel.showInitialData(BlobCommand.getInstance(file.toString()), HostPanels.content(file), file.toString());
		HostPanels.show(shell);
		return panel;
	}

	static List<String> names(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).map(String::trim).toList();
	}

	/** Selects the event as a click does. */
	static void select(Tree tree, String name) {
		TreeItem item = tree.getItems()[names(tree.getItems()).indexOf(name)];
		tree.setSelection(item);
		send(tree, SWT.Selection, item, 0);
	}

	static void key(StyledText text, char c) {
		Event e = new Event();
		e.character = c;
		e.stateMask = SWT.CTRL;
		text.notifyListeners(SWT.KeyDown, e);
	}

	@Test
	void eventListShowsSelectsSearchesAndZooms() throws Exception {
		PanelEvent panel = open(TestDumps.dump(TestDumps.LINK_LEVEL, null, trace(0, 1, "TUR", 3, "READ"), trace(1, 2, "INQUIRY"),
				TestDumps.systemTest("FAILED"), TestDumps.systemTest("PASSED")));
		Tree tree = find(panel, Tree.class).get(0);
		StyledText text = find(panel, StyledText.class).get(0);
		SearchField search = find(panel, SearchField.class).get(0);
		Button down = find(panel, Button.class).get(0), up = find(panel, Button.class).get(1);
		List<String> all = names(tree.getItems());
		assertTrue(all.containsAll(List.of("ITDT Parsing Summary", "DUMP Header", "SCSI Trace LUN0", "SCSI Trace LUN1")), all.toString());
		assertEquals(all.get(0), panel.getSelectedItem().trim());

		select(tree, "SCSI Trace LUN0");
		assertTrue(text.getText().matches("(?s).*01s 0 +TUR\n.*03s 0 +READ\n.*"), text.getText());

		// the tree keeps the events holding the text; the arrows step through all hits, event by event
		search.setText("0D 00h");
		assertEquals(List.of("SCSI Trace LUN1", "SCSI Trace LUN0", "DUMP Header"), names(tree.getItems()));
		assertEquals("SCSI Trace LUN1", panel.getSelectedItem().trim());
		int hit = text.getText().indexOf("0d 00h");
		assertEquals(hit, text.getCaretOffset());
		assertEquals(text.getDisplay().getSystemColor(SWT.COLOR_GREEN), text.getStyleRangeAtOffset(hit).background);
		send(up, SWT.Selection, null, 0);
		assertEquals("DUMP Header", panel.getSelectedItem().trim());
		send(down, SWT.Selection, null, 0);
		send(down, SWT.Selection, null, 0);
		send(down, SWT.Selection, null, 0);
		assertEquals("SCSI Trace LUN0", panel.getSelectedItem().trim());
		assertEquals(text.getText().lastIndexOf("0d 00h"), text.getCaretOffset());
		assertEquals(text.getDisplay().getSystemColor(SWT.COLOR_YELLOW), text.getStyleRangeAtOffset(hit).background);

		// a later event of a name is found on its own
		search.setText("failed");
		assertEquals(List.of("SYSTEM TEST"), names(tree.getItems()));
		assertTrue(text.getText().contains("FAILED"), text.getText());

		// the cancel icon: GTK empties the text, then reports the icon
		search.setText("");
		send(search, SWT.DefaultSelection, null, SWT.ICON_CANCEL);
		assertEquals(all, names(tree.getItems()));
		assertEquals(all.get(0), panel.getSelectedItem().trim());

		int height = text.getFont().getFontData()[0].getHeight();
		key(text, '+');
		assertEquals(height + 1, text.getFont().getFontData()[0].getHeight());
		key(text, '-');
		assertEquals(height, text.getFont().getFontData()[0].getHeight());
		panel.dispose();
		assertTrue(panel.isDisposed());
	}

	/** The menu of the selected event as the right mouse button shows it. */
	static MenuItem[] menu(Tree tree, String name) {
		select(tree, name);
		Menu menu = tree.getMenu();
		send(menu, SWT.Show, null, 0);
		return menu.getItems();
	}

	@Test
	void detachWritesTheNestedDumpNextToTheDumpOrTellsTheFileIsMissing() throws Exception {
		Tree tree = find(open(TestDumps.dump(TestDumps.LINK_LEVEL, TestDumps.dump("D3I0_INNER", null))), Tree.class).get(0);
		assertEquals(0, menu(tree, "DUMP Header").length);
		MenuItem[] items = menu(tree, "Nested Dump");
		assertEquals(List.of("Detach And Open", "Detach"), Arrays.stream(items).map(MenuItem::getText).toList());

		send(items[0], SWT.Selection, null, 0);
		List<Path> files = Files.list(dir).filter(f -> !f.equals(file)).toList();
		assertEquals(1, files.size(), files.toString());
		assertTrue(new String(Files.readAllBytes(files.get(0)), "ISO-8859-1").contains("D3I0_INNER"));

		String message = HostPanels.answerMessage(() -> send(menu(tree, "Nested Dump")[1], SWT.Selection, null, 0));
		assertEquals("1 File has been detached:\n\n" + files.get(0) + "\n", message);

		Files.delete(file);
		message = HostPanels.answerMessage(() -> send(menu(tree, "Nested Dump")[1], SWT.Selection, null, 0));
		assertEquals(" File does not exists:\n\n" + file, message);
	}
}
