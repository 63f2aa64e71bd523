/*
 * Checks PanelSCSI on four traces. The tree groups them by LUN and FCH with counts, the text
 * merges them in time order, and the order button reverses that order and restores it. The first
 * tool item exports the text to output, searching moves both caret and tree, and unchecking a
 * group removes its commands. commands returns the test's commands that occur in the text, sorted
 * by their first position.
 */
package com.ibm.ts.citi.hamlet.panels;

import static com.ibm.ts.citi.hamlet.panels.PanelEventTest.names;
import static com.ibm.ts.citi.hamlet.panels.TraceDumps.trace;
import static com.ibm.ts.citi.platform.HostPanels.find;
import static com.ibm.ts.citi.platform.HostPanels.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.platform.HostPanels;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

class PanelSCSITest {
	@TempDir
	Path dir;

	/** The trace lines' commands in the order the text shows them. */
	static List<String> commands(StyledText text) {
		return Stream.of("TUR", "INQUIRY", "READ", "MOVE", "FCH1").filter(c -> text.getText().contains(c))
				.sorted(Comparator.comparingInt(text.getText()::indexOf)).toList();
	}

	@Test
	void tracesAreGroupedMergedInTimeOrderExportedAndSearched() throws Exception {
		Path file = TestDumps.write(dir, "a.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null, trace(0, 1, "TUR", 3, "READ"),
				trace(1, 2, "INQUIRY"), trace(2, 5, "FCH1"), trace(3, 4, "MOVE")));
		Shell shell = HostPanels.shell();
		PanelSCSI panel = new PanelSCSI(shell, SWT.NONE, HostPanels.model(file), "model", null);
		panel.showInitialData(BlobCommand.getInstance(file.toString()), HostPanels.content(file), file.toString());
		HostPanels.show(shell);
		Tree tree = find(panel, Tree.class).get(0);
		StyledText text = find(panel, StyledText.class).get(0);
		SearchField search = find(panel, SearchField.class).get(0);
		Button order = find(panel, Button.class).get(0);

		assertEquals(List.of("LUN0 [2]", "LUN1 [2]", "FCH [2]", "LIB Messages"), names(tree.getItems()));
		assertEquals(List.of("SCSI Trace LUN0"), names(tree.getItems()[0].getItems()));
		assertEquals(List.of("TUR", "INQUIRY", "READ", "MOVE", "FCH1"), commands(text));
		send(order, SWT.Selection, null, 0);
		assertEquals(List.of("FCH1", "MOVE", "READ", "INQUIRY", "TUR"), commands(text));
		send(order, SWT.Selection, null, 0);
		assertEquals(List.of("TUR", "INQUIRY", "READ", "MOVE", "FCH1"), commands(text));

		HostPanels.inCitiDir(dir, () -> send(find(panel, ToolBar.class).get(0).getItems()[0], SWT.Selection, null, 0));
		assertEquals(text.getText(), Files.readString(dir.resolve("output/a.dmp.SCSI_Trace.txt")));

		search.setText("read");
		send(search, SWT.KeyUp, null, 0);
		assertEquals(text.getText().indexOf("READ"), text.getCaretOffset());
		assertEquals("SCSI Trace LUN0", tree.getSelection()[0].getText());

		// unchecking a group takes its events out of the trace
		TreeItem lun0 = tree.getItems()[0];
		lun0.setChecked(false);
		send(tree, SWT.Selection, lun0, SWT.CHECK);
		assertEquals(List.of("INQUIRY", "MOVE", "FCH1"), commands(text));
		panel.dispose();
		assertTrue(panel.isDisposed());
		shell.dispose();
	}
}
