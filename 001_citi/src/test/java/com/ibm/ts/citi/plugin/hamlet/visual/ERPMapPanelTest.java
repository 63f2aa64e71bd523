/*
 * Builds a 3592 Gen3 tape map with ERP flags at region 2 of logical wraps 0 to 2 and reads it back
 * through a dump. It then checks the ERP Map panel: the flag names shown under the cursor for each
 * wrap, and the colours drawn in a cell as the flag check boxes change.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanels.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ERP Map panel on a dump's tape map (3592 Gen3: bit 27 reads CalibRepeat). */
class ERPMapPanelTest {
	/**
	 * Flag bits 31, 30 and 27; for this map type bit 27 is shown as CalibRepeat.
	 */
	static final int PERM = 0x80000000, WTEMP = 0x40000000, CALIB = 0x08000000;

	@Test
	void showsCheckedFlagsPerRegionAndTheFlagsUnderTheCursor(@TempDir Path dir) throws Exception {
		// wrap 2 repeats the full calibration of wrap 1 at the same region
		DataBean content = new TapeMapBuilder(0x0C, 36, "03592E06", "D3I3_7A0").erp(0, 2, PERM | WTEMP).erp(1, 2, CALIB)
				.erp(2, 2, CALIB).readFromDump(dir);
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(content);
		Shell shell = shell();
		ERPMapPanel panel = new ERPMapPanel(shell, SWT.NONE, tmf);
		panel.showInitialData(null, content);
		show(shell);
		ERPPlot plot = (ERPPlot) panel.tapePlot;
		Button perm = (Button) panel.checkBoxes.get(PERM);
		assertEquals("PERM|19", perm.getText() + "|" + panel.checkBoxes.size());

		String shown = "";
		for (int wrap = 0; wrap < 3; wrap++) {
			// Plot rows are physical wraps, so each logical wrap is translated first; the x of 2.5
			// and the added 0.5 put the cursor in the middle of region 2 and of the row.
			mouse(plot, SWT.MouseMove, at(plot, 2.5, tmf.xlateLogicalToPhysicalWrapTo(wrap) + 0.5));
			shown += text(panel, "Errors per Wrap and Region") + "|";
		}
		// Wrap 0 shows both flags and wrap 1 shows CalibRepeat, while wrap 2 shows nothing
		// although its record carries the same bit.
		assertEquals(" PERM WTEMP| CalibRepeat||", shown);

		// PERM in the upper, WTEMP in the lower half of the cell
		int row = tmf.xlateLogicalToPhysicalWrapTo(0);
		// A tenth and nine tenths of the row height sample the upper and lower halves of the same
		// cell.
		Point top = at(plot, 2.5, row + 0.1), bottom = at(plot, 2.5, row + 0.9);
		RGB permColor = plot.getERPColor(PERM).getRGB(), wtempColor = plot.getERPColor(WTEMP).getRGB();
		assertEquals(permColor + "|" + wtempColor, pixel(plot, top) + "|" + pixel(plot, bottom));
		perm.setSelection(false);
		// With PERM unchecked, the upper half takes WTEMP's colour.
		select(perm);
		assertEquals(wtempColor, pixel(plot, top));
		// Clear Selection unchecks every flag, so even the lower half falls back to the
		// background. Toggle Selection then checks them again and brings PERM back on top.
		select(find(panel, Button.class, "Clear Selection"));
		assertEquals(plot.getBackground().getRGB(), pixel(plot, bottom));
		select(find(panel, Button.class, "Toggle Selection"));
		assertEquals(permColor, pixel(plot, top));
		shell.dispose();
	}
}
