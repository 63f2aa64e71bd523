/*
 * Checks that Ctrl+G on a composite carrying PanelSymbolTableKeyListener looks typed addresses up
 * in a dump's symbol keys and shows the result in a "Symbol Table" tab. The test builds a dump
 * whose glob holds a _SYMBOLS key section and opens it through BlobCommand. Before each key event,
 * answer queues a runnable that fills in and confirms the dialog. The test asserts right after the
 * loop without running the event loop itself, so the dialog runs its own event loop while
 * notifyListeners is still on the stack, and the queued runnable fires there.
 */
package com.ibm.ts.citi.hamlet.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;

import town.dataserver.testutil.DumpBuilder;

/** Ctrl+G on the view looks a typed address up in the dump's symbol table (run under Xvfb). */
class PanelSymbolTableKeyListenerTest {
	@TempDir
	Path dir;

	/** Types the answer into the dialog once it is open and presses its default button. */
	static void answer(Display display, String address) {
		// asyncExec defers the work to a later event-loop pass, which comes after the listener has
		// opened the dialog.
		display.asyncExec(() -> {
			// If no shell is titled "Symbol Table" yet, the loop falls through and the runnable
			// queues itself again, so it polls once per pass until the dialog appears.
			for (Shell s : display.getShells()) {
				if (s.getText().equals("Symbol Table")) {
					((Text) find(s, Text.class)).setText(address);
					// A Selection event on the default button acts as pressing it. The dialog must
					// have a default button and a Text somewhere in its tree.
					s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			answer(display, address);
		});
	}

	/**
	 * Depth-first search that returns the first control of the type, looking through each child's
	 * subtree before the next child, or null if none matches.
	 */
	static Control find(Composite parent, Class<?> type) {
		for (Control c : parent.getChildren()) {
			Control found = type.isInstance(c) ? c : c instanceof Composite ? find((Composite) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void ctrlGShowsTheSymbolAtOrBeforeTheAddress() throws Exception {
		// NUL-separated key lines. The empty last part leaves a trailing NUL after "[KEY1=_END]".
		// Each symbol line is a hex address followed by a name.
		String keys = String.join("\0", "[KEY1=_SYMBOLS]", "_SYMBOLS", "00100000 _main", "00100100 _loop", "[KEY1=_END]", "");
		byte[] dump = new DumpBuilder().headerGlob("ECD0000001  ", "D3I0_TEST   ", 0, 0)
				.glob(0xfd, 0, DumpBuilder.cat(new byte[48], keys)).container(TestDumps.VPD).end().bytes();
		String file = TestDumps.write(dir, "sym.dmp", dump).toString();
		BlobCommand blobio = BlobCommand.getInstance(file);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		Composite parentField = new Composite(shell, SWT.NONE);
		CTabFolder mainTabFolder = new CTabFolder(parentField, SWT.NONE);
		DataBean contentbean = new DataBean();
		contentbean.addValue("_FILENAME", file);
		// The listener receives the tab folder it adds the result tab to, the open BlobCommand,
		// and a bean naming the same file.
		parentField.addKeyListener(new PanelSymbolTableKeyListener(mainTabFolder, blobio, contentbean, file));
		// One hex address and one non-hex string, which covers both the found and the invalid
		// path.
		for (String address : new String[] { "100010", "xyz" }) {
			answer(display, address);
			Event key = new Event();
			key.stateMask = SWT.CTRL;
			key.keyCode = 'g';
			parentField.notifyListeners(SWT.KeyDown, key);
		}
		assertEquals("Symbol Table", mainTabFolder.getSelection().getText());
		// 0x100010 lies between _main (0x100000) and _loop (0x100100), so the symbol at or before
		// it is _main, at offset 0x100010 - 0x100000 = 0x10. The leading underscore is dropped in
		// the output. Both results end up in the one selected tab's text.
		assertEquals("0x100010\n  KEY1=_SYMBOLS: main (+ 0x10)\n0xxyz\n  Invalid address\n",
				((Text) mainTabFolder.getSelection().getControl()).getText());
		shell.dispose();
	}
}
