package com.ibm.ts.citi.plugin.hamlet.gumex;

import com.ibm.ts.citi.plugin.hamlet.visual.GumexPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Event;

/**
 * Key listener of the internal edition: a drive model typed on the panel and ended with Enter
 * selects the product category of that model and repeats the lookup.
 */
public class GumexFSCInternalPanelKeyListener implements KeyListener {

	private GumexPanel panel;
	private StringBuilder model = new StringBuilder();

	public GumexFSCInternalPanelKeyListener(GumexPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.character == SWT.CR) {
			if (model.length() > 0) {
				// The category is "prefix-name", the combo shows the name.
				panel.allProducts.setText(GumexPanel.translateModelToCategory(model.toString()).substring(5));
				panel.allProducts.notifyListeners(SWT.Selection, new Event());
			}
			// The buffer is cleared on every Enter, even when it is empty.
			model.setLength(0);
		} else if (e.character >= ' ') {
			// Characters below blank, Backspace among them, are not collected, so a typo can't be
			// taken back.
			model.append(e.character);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
