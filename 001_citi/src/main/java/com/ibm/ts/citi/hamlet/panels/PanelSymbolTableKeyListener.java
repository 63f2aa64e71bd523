/*
 * Handles a keyboard shortcut that prompts for an address, resolves it against the dump's symbol
 * table and appends the result to a closable tab of the main tab folder. The symbol table is built
 * on the first lookup and reused for later ones. The tab and its text control are created once and
 * are recreated only after the tab has been closed. Each lookup appends a block headed by the
 * address, so earlier results stay visible.
 */
package com.ibm.ts.citi.hamlet.panels;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;

import java.util.Arrays;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

import town.dataserver.blobdecoder.BlobFile;
import town.dataserver.blobdecoder.DumpDecoderSymbols;

/**
 * Ctrl+G asks for a hex address and looks it up in the symbol table (KEY block) of the dump: for
 * every key, the symbol at or before the address is listed in the "Symbol Table" tab.
 */
public class PanelSymbolTableKeyListener implements KeyListener {
	private CTabFolder mainTabFolder;
	private String fullQualifiedFilename;
	private DumpDecoderSymbols symbols = null;
	private CTabItem item = null;
	private Text text = null;

	public PanelSymbolTableKeyListener(CTabFolder mainTabFolder, BlobCommand blobio, DataBean contentbean,
			String fullQualifiedFilename) {
		this.mainTabFolder = mainTabFolder;
		this.fullQualifiedFilename = fullQualifiedFilename;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Requires the Ctrl bit in the state mask and the lowercase 'g' key code; any other key
		// returns at once.
		if ((e.stateMask & SWT.CTRL) == 0 || e.keyCode != 'g')
			return;
		InputDialog dialog = new InputDialog(mainTabFolder.getShell(), "Symbol Table", "Hex address", "", null);
		// Cancelling the dialog returns before the dump file is read.
		if (dialog.open() != Window.OK)
			return;
		String address = dialog.getValue().trim();

		// the symbol table is read from the dump file once
		if (symbols == null) {
			symbols = new DumpDecoderSymbols();
			symbols.initialize(new BlobFile(fullQualifiedFilename).loadFile());
		}
		StringBuilder result = new StringBuilder("0x" + address + "\n");
		String[] keys = symbols.getAllKeys();
		if (keys == null) {
			result.append("  no symbol table\n");
		} else {
			// Sorting lists the keys in alphabetical order, the same order on every lookup.
			Arrays.sort(keys);
			for (String key : keys) {
				String symbol = symbols.getKeyStringByStartAddress(key, address);
				// An invalid address would give the same answer for every key, so one such line is
				// written and the loop stops.
				if (symbol.equals("Invalid address")) {
					result.append("  " + symbol + "\n");
					break;
				}
				// Keys that have no symbol for this address are left out of the listing.
				if (!symbol.startsWith("FUNCTION NOT FOUND"))
					result.append("  " + key + ": " + symbol + "\n");
			}
		}

		// isDisposed covers a tab the user has closed: item is then still non-null but can no
		// longer be used.
		if (item == null || item.isDisposed()) {
			item = new CTabItem(mainTabFolder, SWT.CLOSE);
			item.setText("Symbol Table");
			text = new Text(mainTabFolder, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			text.setFont(JFaceResources.getTextFont());
			item.setControl(text);
			// The text control is a child of the folder, not of the tab item, so it is disposed
			// explicitly when the tab goes away.
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					text.dispose();
				}
			});
		}
		text.append(result.toString());
		mainTabFolder.setSelection(item);
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
