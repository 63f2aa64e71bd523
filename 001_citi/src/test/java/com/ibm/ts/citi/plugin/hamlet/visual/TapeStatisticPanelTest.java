/*
 * Checks the statistics panel for one written wrap. The plot stacks write time, ERP time, other
 * ERP time and host pause along the wrap's row, and the transfer rate and data-set count are drawn
 * as bars. The test also checks the per-wrap readouts in write and read mode, and the time-base
 * scale. The dump holds write statistics for wraps 0 and 1 and a single speed entry. The formatter
 * is checked with isStatisticRecordSupported before it is initialised and given to the panel. The
 * readouts are collected through the tooltips in FIELDS.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder.*;
import static com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanels.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tape Statistics panel on a dump's tape map. */
class TapeStatisticPanelTest {
	/**
	 * These are the tooltips of the readout fields, in the order shown() joins them.
	 */
	static final String[] FIELDS = { "Count of Data Sets per Wrap", "Time performed within Wrap",
			"Time performed during Read/Write Operations", "Time performed during ERP Operations",
			"Time performed during ERP Others Operations", "Host Pause Time", "Transferrate MB/s",
			"Number of Regions accessed druring Read or Write operation" };

	@Test
	void showsWriteAndReadStatisticsPerWrapWithChosenSeriesAndTimeBase(@TempDir Path dir) throws Exception {
		// wrap 0: 20 s writing 3 GiB, 4 s ERP, 2 s other ERP, 1 s host pause; wrap 1: 1 GiB in 10 s
		DataBean content = new TapeMapBuilder(0x0C, 36, "03592E06", "D3I3_7A0").stat(0, WRITE_TIME, 20000)
				.stat(0, WRITE_ERP, 4000).stat(0, WRITE_OTHER_ERP, 2000).stat(0, WRITE_PAUSE, 1000).stat(0, WRITE_DATA_SETS, 1234)
				.bytes(0, 0, 3L << 30).speed(0, 7, 1, 0).stat(1, WRITE_TIME, 10000).bytes(1, 0, 1L << 30).readFromDump(dir);
		assertTrue(TapeMapFormatter.isStatisticRecordSupported(content));
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(content);
		Shell shell = shell();
		TapeStatisticPanel panel = new TapeStatisticPanel(shell, SWT.NONE, tmf);
		panel.showInitialData(null, content);
		show(shell);
		TapeStatisticPlot plot = (TapeStatisticPlot) panel.tapePlot;
		RGB[] colors = plot.paletteData.colors;
		double row = tmf.xlateLogicalToPhysicalWrapTo(0) + 0.5;

		// 3072 MiB over 20 s is 153.6 MB/s; with 10 % added that is 168.96, which the field holds
		// as 168.
		assertEquals(168, panel.maxMbyteSecondValue); // 3072 MiB / 20 s + 10 %
		// On this plot, at() takes seconds as its first argument. Going by the expected colours,
		// the probes fall in the cumulative spans 0..20 s, 20..24 s, 24..26 s, 26..27 s and past
		// 27 s, the last of which is empty.
		double[] seconds = { 10, 22, 25, 26.4, 28 };
		RGB[] parts = { colors[0], colors[1], colors[2], colors[3], plot.getBackground().getRGB() };
		for (int i = 0; i < seconds.length; i++)
			assertEquals(parts[i], pixel(plot, seconds[i], row), seconds[i] + " s");
		int y = at(plot, 0, row).y;
		// A point at 153.6 MB/s, converted with pixels per MB/s, shows the transfer rate colour.
		assertEquals(colors[4], pixel(plot, new Point((int) (153.6 * plot.lengthOneMyteSecond), y)));
		panel.radioShowXferRate.setSelection(false);
		panel.radioShowDataSets.setSelection(true);
		select(panel.radioShowDataSets);
		// After switching to data sets, a point at 1234 data sets, converted with pixels per data
		// set, shows colors[5].
		assertEquals(colors[5], pixel(plot, new Point((int) (1234 * plot.lengthOneDataSetReadOrWritten), y)));

		mouse(plot, SWT.MouseMove, at(plot, 5, row));
		// 3 GiB shows as 3.000 and 3072 MiB / 20 s as 153.600. The single speed entry, at region
		// 7, counts as one region accessed.
		assertEquals("0|1234|   3.000|20.000| 4.000| 2.000| 1.000|153.600|1", panel.wrap.getText() + shown(panel));
		panel.radioWriteSpeed.setSelection(false);
		panel.radioReadSpeed.setSelection(true);
		select(panel.radioReadSpeed);
		mouse(plot, SWT.MouseMove, at(plot, 5, row));
		// Nothing was read, so every read value is zero, the transfer rate field stays empty and
		// no region counts.
		assertEquals("|0|   0.000| 0.000| 0.000| 0.000| 0.000||0", shown(panel));
		// In read mode, wrap 0 has no read time to draw.
		assertEquals(plot.getBackground().getRGB(), pixel(plot, 10, row));

		// With a null name, find returns the first Scale in the panel.
		Scale timeBase = find(panel, Scale.class, null);
		timeBase.setSelection(250);
		select(timeBase);
		// The chosen time base also becomes the plot's maxRegionCount, so both show 6000.
		assertEquals("6000|6000", text(panel, "Selected Timebase") + "|" + plot.maxRegionCount);
		shell.dispose();
	}

	static String shown(TapeStatisticPanel panel) {
		// Each field adds a leading "|", so the wrap text can be put directly in front of the
		// result.
		String s = "";
		for (String field : FIELDS)
			s += "|" + text(panel, field);
		return s;
	}
}
