/*
 * Checks the tape filling panel. Each region is coloured as written, read, read and written, used
 * or unspecified, and the cursor shows region, wrap and LPOS. The test writes regions 0 to 10 of
 * wrap 0, reads region 10 as well, and reads region 3 of the backward wrap 1. It then compares the
 * plot pixels with the panel's own colour for each code and moves the mouse over and past the
 * plot. Unlike the other panels, this one takes the dump alone in showInitialData.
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
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tape Filling panel on a dump's tape map. */
class TapeUsagePanelTest {

	@Test
	void showsReadWrittenAndUsedRegionsAndTheCursorPosition(@TempDir Path dir) throws Exception {
		TapeMapBuilder b = new TapeMapBuilder(0x0C, 36, "03592E06", "D3I3_7A0");
		// Regions 0..9 of wrap 0 are written only, which is code 2 below.
		for (int region = 0; region < 10; region++)
			b.speed(0, region, 1, 0);
		// wrap 1 runs backward and was last accessed at region 3
		DataBean content = b.speed(0, 10, 1, 1).speed(1, 3, 0, 2).readFromDump(dir);
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(content);
		Shell shell = shell();
		TapeUsagePanel panel = new TapeUsagePanel(shell, SWT.NONE, tmf);
		panel.showInitialData(content);
		show(shell);
		TapeUsagePlot plot = (TapeUsagePlot) panel.tapePlot;

		// Ten written regions, region 10 and region 3 of wrap 1 make 12.
		assertEquals("12", text(panel, "Total count of regions accessed "));
		double w0 = tmf.xlateLogicalToPhysicalWrapTo(0) + 0.5, w1 = tmf.xlateLogicalToPhysicalWrapTo(1) + 0.5;
		double w2 = tmf.xlateLogicalToPhysicalWrapTo(2) + 0.5;
		// Going by the expected codes, region 50 of wrap 0 and region 60 of wrap 1 have no entries
		// but still count as used (4). Region 2 of wrap 1 and region 0 of wrap 2 stay unspecified
		// (0).
		double[][] cells = { { 0.5, w0 }, { 10.5, w0 }, { 50.5, w0 }, { 3.5, w1 }, { 60.5, w1 }, { 2.5, w1 }, { 0.5, w2 } };
		int[] codes = { 2, 3, 4, 1, 4, 0, 0 }; // write, read/write, used, read, used, unspecified
		for (int i = 0; i < cells.length; i++) {
			// The expected colour comes from the plot's own code-to-colour mapping, so the test
			// does not depend on the actual palette.
			RGB expected = plot.getColor4CurrentRegion(codes[i]).getRGB();
			assertEquals(expected, pixel(plot, cells[i][0], cells[i][1]), "cell " + i);
		}

		mouse(plot, SWT.MouseMove, at(plot, 3.5, w1));
		// Masking the low byte leaves the region's start LPOS, 4096 + 768 = 4864, wherever the
		// point falls in region 3.
		assertEquals("3|1|" + (4096 + 3 * 256), panel.region.getText() + "|" + panel.wrap.getText() + "|" + (Integer.parseInt(panel.lpos.getText()) & ~0xff));
		// beyond the last region nothing is shown
		mouse(plot, SWT.MouseMove, new Point(plot.getClientArea().width - 1 + (int) plot.lengthOneSector, 5));
		// All three readouts are cleared when the mouse is outside the mapped regions.
		assertEquals("||", panel.region.getText() + "|" + panel.wrap.getText() + "|" + panel.lpos.getText());
		shell.dispose();
	}
}
