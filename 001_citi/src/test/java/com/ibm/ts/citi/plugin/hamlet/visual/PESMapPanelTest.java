/*
 * Checks that the PES map panel colours each region by PES sigma or PES max, depending on which
 * radio is chosen, and shows both values for the region under the cursor. The test builds a dump
 * with one PES entry at wrap 7, region 3. It initialises a TapeMapFormatter on that dump and hands
 * the formatter to the panel, then fills and opens the shell. The expected colours are read back
 * from the legend with SpeedMapPanelTest.key, and the radio is switched with
 * SpeedMapPanelTest.choose.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.visual.SpeedMapPanelTest.choose;
import static com.ibm.ts.citi.plugin.hamlet.visual.SpeedMapPanelTest.key;
import static com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanels.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PES panel on a dump's tape map (TS1170 layout: PES scale 256, maximum PES value 90, rows under a pixel). */
class PESMapPanelTest {

	@Test
	void showsPesSigmaOrMaxPerRegionAndBothUnderTheCursor(@TempDir Path dir) throws Exception {
		// sigma = sqrt(576 / 4) / 256 * 1000 = 46.875 (0.52 of 90), max = sqrt(576) / 256 * 1000 = 93.75
		DataBean content = new TapeMapBuilder(0x97, 296, "0359270", "D3I5_700").pes(7, 3, 4, 576, 576).readFromDump(dir);
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(content);
		Shell shell = shell();
		PESMapPanel panel = new PESMapPanel(shell, SWT.NONE, tmf);
		panel.showInitialData(null, content);
		show(shell);
		// The plot is laid out by physical row, so logical wrap 7 must be translated through the
		// same formatter the panel uses.
		int row = tmf.xlateLogicalToPhysicalWrapTo(7);

		// the tension map's classes as shares of 90
		RGB[] colors = new RGB[14];
		assertEquals("0..35 36..40 41..44 45..49 50..53 54..57 58..62 63..67 68..71 72..76 77..80 81..85 86..89 90..",
				key(panel.compositeInfo, colors));
		assertEquals(14, Arrays.stream(colors).distinct().count());
		// Sigma is 46.875, which is 0.52 of 90, so it falls in the 45..49 class at index 3. Region
		// 4 has no samples and keeps the background.
		assertEquals(colors[3], pixel(panel.tapePlot, 3.5, row));
		assertEquals(panel.tapePlot.getBackground().getRGB(), pixel(panel.tapePlot, 4.5, row)); // no samples
		choose(panel.radioPesMax, panel.radioPesSigma);
		// After the switch, max is 93.75, which is above 90, so it lands in the last class, 90..,
		// at index 13.
		assertEquals(colors[13], pixel(panel.tapePlot, 3.5, row));

		panel.showCursorPos(3, row, 100);
		// The readouts round to two decimals, so 46.875 shows as 46.88.
		assertEquals("7 46.88 93.75", panel.wrap.getText() + " " + text(panel, "PES Sigma at Position") + " "
				+ text(panel, "PES Max at Position"));
		panel.showCursorPos(4, row, 100);
		// Region 4 has no PES samples, so both readouts stay empty.
		assertEquals("", text(panel, "PES Sigma at Position") + text(panel, "PES Max at Position"));
		shell.dispose();
	}
}
