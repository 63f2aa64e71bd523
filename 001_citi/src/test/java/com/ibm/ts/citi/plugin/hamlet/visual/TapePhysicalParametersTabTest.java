package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder.BOT;
import static com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder.EOT;
import static com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder.MOT;
import static com.ibm.ts.citi.plugin.hamlet.visual.SpeedMapPanelTest.choose;
import static com.ibm.ts.citi.plugin.hamlet.visual.SpeedMapPanelTest.key;
import static com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanels.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

/** The Phys. Parameters tab with its tension, temperature and humidity maps, built as UiHandler builds it (run under Xvfb). */
class TapePhysicalParametersTabTest {

	/**
	 * Each test gets its own directory for the dump.
	 */
	@TempDir
	Path dir;
	Shell shell;

	@BeforeEach
	void open() throws Exception {
		shell = shell();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** The tab as UiHandler builds it on the dump's tape map, with the licence level in the content. */
	TapePhysicalParametersTab tab(TapeMapBuilder map, int license, String model, String linkLevel) throws Exception {
		// The licence is put into the content before showInitialData, which builds the sub-tabs.
		DataBean content = map.readFromDump(dir);
		TapeMapFormatter tmf = new TapeMapFormatter();
		tmf.initialize(content);
		content.addValue("_LICENSE", license);
		TapePhysicalParametersTab tab = new TapePhysicalParametersTab(shell, SWT.NULL);
		tab.showInitialData(tmf, content, model, linkLevel);
		show(shell);
		return tab;
	}

	static String items(TapePhysicalParametersTab tab) {
		return Arrays.stream(tab.folder.getItems()).map(i -> i.getText()).collect(Collectors.joining(" "));
	}

	/** The map of a sub-tab, shown. */
	static TapeMapBasePanel map(TapePhysicalParametersTab tab, int index) {
		// setSelection fires no event, so events are run to show the sub-tab before its pixels are
		// read.
		tab.folder.setSelection(index);
		flush();
		return (TapeMapBasePanel) tab.folder.getItem(index).getControl();
	}

	/** The read-out field with this tool tip for the cursor over each region of the row. */
	static String cursor(TapeMapBasePanel panel, String toolTip, int row, int... regions) {
		// The cursor is moved to each region in turn, and the field's text is collected per
		// region, space-separated in region order.
		return IntStream.of(regions).mapToObj(r -> {
			panel.showCursorPos(r, row, 0);
			return text(panel, toolTip);
		}).collect(Collectors.joining(" "));
	}

	static RGB[] pixels(TapeMapBasePanel panel, int row, int... regions) {
		// Adding 0.5 to each region aims at the middle of its cell.
		return IntStream.of(regions).mapToObj(r -> pixel(panel.tapePlot, r + 0.5, row)).toArray(RGB[]::new);
	}

	@Test
	void showsTensionTemperatureAndHumidityPerRegion() throws Exception {
		TapeMapBuilder map = new TapeMapBuilder(0x97, 296, "0359270", "D3I5_700");
		// tension in 1/256 over 2 samples: mean 266 / 2 / 256 = 0.52, max 300 / 256 = 1.17
		map.pes(7, 3, 2, 0, 0).tension(7, 3, 266, 300, 100);
		// sums over 2 readings: temperature means 10, 9, 60 and humidity means 20, 19, 100
		map.env(7, BOT, 2, 0, 90, 40, 0, 35, 20).env(7, MOT, 2, 0, 90, 38, 0, 35, 18).env(7, EOT, 2, 0, 90, 200, 0, 35, 120);
		TapePhysicalParametersTab tab = tab(map, 50, "0359270", "D3I5_700");
		// The layout gives the physical row without a separate formatter.
		int row = map.layout.xlateLogicalToPhysicalWrapTo(7);
		assertEquals("Tension Temperature Humidity", items(tab));

		TapePhysicalParametersTensionPanel tension = (TapePhysicalParametersTensionPanel) map(tab, 0);
		RGB[] colors = new RGB[14];
		assertEquals("0.00..0.39 0.40..0.44 0.45..0.49 0.50..0.54 0.55..0.59 0.60..0.64 0.65..0.69 0.70..0.74 0.75..0.79 "
				+ "0.80..0.84 0.85..0.89 0.90..0.94 0.95..0.99 1.00..", key(tension.compositeInfo, colors));
		// every class its own colour, the plot draws a value in its class, above 1.0 the last one
		assertEquals(14, Arrays.stream(colors).distinct().count());
		assertEquals(colors[3], pixel(tension.tapePlot, 3.5, row));
		// Region 4 has no tension samples and keeps the background.
		assertEquals(tension.tapePlot.getBackground().getRGB(), pixel(tension.tapePlot, 4.5, row));
		choose(tension.radioTensionMax, tension.radioTensionMean);
		assertEquals(colors[13], pixel(tension.tapePlot, 3.5, row));
		// The cursor is set on region 3 for the Mean field, and the Max field is read at that same
		// position.
		assertEquals("0.52 1.17", cursor(tension, "Tension Mean at Position", row, 3) + " "
				+ text(tension, "Tension Max at Position"));

		// the 40 regions: below 33 % BOT (0..13), below 66 % MOT (14..26), the rest EOT
		TapePhysicalParametersTemperaturePanel temperature = (TapePhysicalParametersTemperaturePanel) map(tab, 1);
		assertEquals("0..9 10..14 15..17 18..19 20..22 23..24 25..27 28..29 30..32 33..34 35..37 38..39 40..49 50..",
				key(temperature.compositeInfo, colors));
		assertEquals(14, Arrays.stream(colors).distinct().count());
		// Regions 13 | 14 and 26 | 27 straddle the boundaries: 40 * 0.33 = 13.2 and 40 * 0.66 =
		// 26.4. So 13 gives BOT 10, 14 and 26 give MOT 9, and 27 gives EOT 60.
		assertEquals("10 9 9 60", cursor(temperature, "Temperature Mean at Position", row, 13, 14, 26, 27));
		// The temperatures place like this: 10 is in 10..14, 9 in 0..9, and 60 in "50..".
		assertArrayEquals(new RGB[] { colors[1], colors[0], colors[0], colors[13] }, pixels(temperature, row, 13, 14, 26, 27));
		choose(temperature.radioMax, temperature.radioMean);
		// In the max view region 13 falls in 35..37, the eleventh class.
		assertEquals(colors[10], pixel(temperature.tapePlot, 13.5, row));

		TapePhysicalParametersHumidityPanel humidity = (TapePhysicalParametersHumidityPanel) map(tab, 2);
		assertEquals("0..9 10..19 20..24 25..29 30..34 35..39 40..44 45..49 50..54 55..59 60..69 70..79 80..89 90..",
				key(humidity.compositeInfo, colors));
		assertEquals(14, Arrays.stream(colors).distinct().count());
		// Means 20, 19 and 100 fall in 20..24, 10..19 and "90..".
		assertEquals("20 19 100", cursor(humidity, "Humidity Mean at Position", row, 13, 14, 27));
		assertArrayEquals(new RGB[] { colors[2], colors[1], colors[13] }, pixels(humidity, row, 13, 14, 27));
	}

	@Test
	void licenceAndModelChooseTheMaps() throws Exception {
		// an LTO8 map (type 0x65) has tension with this link level, but no humidity
		TapeMapBuilder map = new TapeMapBuilder(0x65, 104, "ULTRIUM-TD8", "K3B0");
		// Each call builds a new tab in the same shell from the same builder.
		assertEquals("Tension Temperature", items(tab(map, 50, "ULTRIUM-TD8", "K3B0")));
		// below the developer level only the temperature and humidity readings
		assertEquals("Temperature", items(tab(map, 20, "ULTRIUM-TD8", "K3B0")));
	}
}
