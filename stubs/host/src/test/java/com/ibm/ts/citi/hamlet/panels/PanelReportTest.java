/*
 * Checks PanelReport on a dump in which every event starts checked. The report text holds one MARK
 * headline per tree item, in the tree's order, and selecting an item scrolls to its headline.
 * Export To File writes under output in the folder that inCitiDir sets, line numbers toggle as
 * bullets, and the search arrows move the caret and the tree selection together. click flips a
 * tool item's selection before sending Selection, as pressing a check tool would.
 */
package com.ibm.ts.citi.hamlet.panels;

import static com.ibm.ts.citi.hamlet.panels.PanelEventTest.names;
import static com.ibm.ts.citi.hamlet.panels.PanelEventTest.select;
import static com.ibm.ts.citi.hamlet.panels.TraceDumps.trace;
import static com.ibm.ts.citi.platform.HostPanels.find;
import static com.ibm.ts.citi.platform.HostPanels.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.platform.HostPanels;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

class PanelReportTest {
	@TempDir
	Path dir;

	static final String MARK = ">>>>>>>>>>>>>>   ";

	static void click(PanelReport panel, String tool) {
		for (ToolItem item : find(panel, ToolBar.class).get(0).getItems()) {
			if (item.getText().equals(tool)) {
				item.setSelection(!item.getSelection());
				send(item, SWT.Selection, null, 0);
			}
		}
	}

	@Test
	void reportShowsCheckedEventsScrollsExportsAndSearches() throws Exception {
		Path file = TestDumps.write(dir, "a.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null, trace(0, 1, "TUR", 3, "READ"), trace(1, 2, "INQUIRY"),
				TestDumps.systemTest("FAILED"), TestDumps.systemTest("PASSED")));
		Shell shell = HostPanels.shell();
		shell.setSize(700, 300);
		PanelReport panel = new PanelReport(shell, SWT.NONE, HostPanels.model(file), "model", null);
		panel.showInitialData(BlobCommand.getInstance(file.toString()), HostPanels.content(file), file.toString());
		HostPanels.show(shell);
		Tree tree = find(panel, Tree.class).get(0);
		StyledText text = find(panel, StyledText.class).get(0);
		SearchField search = find(panel, SearchField.class).get(0);
		Button down = find(panel, Button.class).get(0), up = find(panel, Button.class).get(1);
		List<String> all = names(tree.getItems());

		// all events are checked: one headline each, in the tree's order
		String report = text.getText();
		assertEquals(all, Arrays.stream(report.split("\n")).filter(l -> l.contains(MARK)).map(l -> l.replaceAll(".*>   |  <.*", "")).toList());
		assertTrue(report.contains(MARK + "SCSI Trace LUN0  <<<<<<<<<<<<<<===\n #NO  Time"), report);
		assertEquals(SWT.BOLD, text.getStyleRangeAtOffset(report.indexOf(MARK)).fontStyle);

		select(tree, "SCSI Trace LUN0");
		assertEquals(text.getLineAtOffset(report.indexOf(MARK + "SCSI Trace LUN0")), text.getTopIndex());

		HostPanels.inCitiDir(dir, () -> click(panel, "Export To File"));
		assertEquals(report, Files.readString(dir.resolve("output/a.dmp.Report.txt")));
		assertTrue(report.matches("(?s).*Result +: FAILED.*"), report);

		click(panel, "Show/Hide Line Numbers");
		assertNotNull(text.getLineBullet(0));
		click(panel, "Show/Hide Line Numbers");
		assertNull(text.getLineBullet(0));

		// the arrows step through the hits; the tree follows to the hit's event
		search.setText("0d 00h");
		send(search, SWT.KeyUp, null, 0);
		assertEquals(report.indexOf("0d 00h"), text.getCaretOffset());
		send(up, SWT.Selection, null, 0);
		assertEquals(report.lastIndexOf("0d 00h"), text.getCaretOffset());
		assertEquals("DUMP Header", tree.getSelection()[0].getText().trim());
		send(down, SWT.Selection, null, 0);
		send(down, SWT.Selection, null, 0);
		assertEquals(report.indexOf("0d 00h", report.indexOf("0d 00h") + 1), text.getCaretOffset());
		assertEquals("SCSI Trace LUN0", tree.getSelection()[0].getText().trim());

		click(panel, "Toggle Selection");
		assertEquals("", text.getText().trim());
		assertEquals("", search.getText());
		click(panel, "Toggle Selection");
		assertEquals(report, text.getText());
		click(panel, "Clear Selection");
		assertEquals("", text.getText());
		assertTrue(Arrays.stream(tree.getItems()).noneMatch(TreeItem::getChecked));
		panel.dispose();
		assertTrue(panel.isDisposed());
		shell.dispose();
	}
}
