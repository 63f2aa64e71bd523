/*
 * Checks that the speed map panel colours each region by write or read speed and shows the speeds
 * under the mouse. It also holds two static helpers that the other panel tests import. key reads
 * the colour legend from the info area, and choose switches a radio pair the way a click does. The
 * test builds a dump with two speed entries on wrap 5, initialises the formatter and opens the
 * panel. It then compares plot pixels against the legend colours, moves the mouse in and out of
 * the plot, and checks the readout fields.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanels.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Speed Map panel on a dump's tape map (3592 Gen3: 7 speeds). */
class SpeedMapPanelTest {

	/** The colour key: texts and colours of the bordered labels of the info area. */
	static String key(Composite info, RGB[] colors) {
		// Only bordered labels are colour swatches, so other labels in the info area are skipped.
		// The colors array must be at least as long as the number of swatches, or the loop below
		// throws.
		Control[] labels = Arrays.stream(info.getChildren()).filter(c -> c instanceof Label && (c.getStyle() & SWT.BORDER) != 0)
				.toArray(Control[]::new);
		for (int i = 0; i < labels.length; i++)
			colors[i] = labels[i].getBackground().getRGB();
		// The texts are joined with single spaces in child order, which is the order the colours
		// were stored in.
		return String.join(" ", Arrays.stream(labels).map(c -> ((Label) c).getText()).toArray(String[]::new));
	}

	/** Chooses a radio as a click does. */
	static void choose(Button on, Button off) {
		// Both selections are set before the event is sent, because notifyListeners does not
		// change a selection itself; the handler must see the final state.
		on.setSelection(true);
		off.setSelection(false);
		select(on);
	}

	@Test
	void showsWriteOrReadSpeedPerRegionAndBothUnderTheCursor(@TempDir Path dir) throws Exception {
		// Going by the assertions below, a write code of 1 draws colors[0] and 3 draws colors[2].
		// A read code of 7 draws colors[6], and 0 draws nothing.
		DataBean content = new TapeMapBuilder(0x0C, 36, "03592E06", "D3I3_7A0").speed(5, 10, 1, 7).speed(5, 11, 3, 0)
				.readFromDump(dir);
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(content);
		Shell shell = shell();
		SpeedMapPanel panel = new SpeedMapPanel(shell, SWT.NONE, tmf);
		panel.showInitialData(null, content);
		show(shell);
		SpeedPlot plot = (SpeedPlot) panel.tapePlot;
		// Adding 0.5 aims at the middle of the wrap's row, not its top edge.
		double row = tmf.xlateLogicalToPhysicalWrapTo(5) + 0.5;

		// one colour a speed of the table, fastest first
		RGB[] colors = new RGB[7];
		assertEquals("120 MB/s 103 MB/s 84 MB/s 66 MB/s 52 MB/s 40 MB/s 30 MB/s", key(panel.compositeInfo, colors));
		assertEquals(7, Arrays.stream(colors).distinct().count());
		assertEquals(colors[0], pixel(plot, 10.5, row));
		assertEquals(colors[2], pixel(plot, 11.5, row));
		// Region 12 has no speed entry, so the plot shows its background.
		assertEquals(plot.getBackground().getRGB(), pixel(plot, 12.5, row)); // not accessed
		choose(panel.radioReadSpeed, panel.radioWriteSpeed);
		assertEquals(colors[6], pixel(plot, 10.5, row));
		// Region 11 has read code 0, so in read mode it shows no colour.
		assertEquals(plot.getBackground().getRGB(), pixel(plot, 11.5, row));

		// At region 11 the write speed reads 84 MB/s, the third table entry, matching colors[2].
		// The read field is empty because the read code is 0.
		mouse(plot, SWT.MouseMove, at(plot, 11.5, row));
		assertEquals("11|5|84 MB/s|", panel.region.getText() + "|" + panel.wrap.getText() + "|"
				+ text(panel, "Write Speed at Position") + "|" + text(panel, "Read Speed at Position"));
		// Moving the mouse out of the plot clears the wrap, speed and LPOS readouts.
		mouse(plot, SWT.MouseExit, at(plot, 11.5, row));
		assertEquals("||", panel.wrap.getText() + "|" + text(panel, "Write Speed at Position") + "|" + panel.lpos.getText());
		// Both entries count as accessed. The tooltip ends in a space and has to match exactly.
		assertEquals("2", text(panel, "Total count of regions accessed "));
		shell.dispose();
	}
}
