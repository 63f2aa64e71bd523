/*
 * Checks the C1 error map. Colour classes follow the corrected or uncorrected error count per
 * track, and the cursor readouts are tested. The FWD/BWD direction filter is tested, along with
 * zoom by mouse drag, the context menu and scroll bars. The dump is built once per class into a
 * static temporary directory. Each test then gets a fresh formatter, shell and panel, and the
 * shell is disposed afterwards. zoomToTrack576 gives both tests the same starting zoom. Because
 * at() works in the current view, the points are computed before any zoom changes it.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.visual.TapeMapPanels.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapBuilder;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tape Map panel on a dump's tape map (3592 Gen3 layout: logical wrap 0 is on tracks 576 + 18 * head). */
class TapeMapPanelTest {
	@TempDir
	static Path dir;
	static DataBean content;
	Shell shell;
	TapeMapPanel panel;
	TapePlot plot;

	@BeforeAll
	static void dump() throws Exception {
		// wrap 0 (track 576) written with 15/3 errors, wrap 1 (track 593) read with 200
		TapeMapBuilder b = new TapeMapBuilder(0x0C, 36, "03592E06", "D3I3_7A0");
		// Going by the assertions, c1 takes the corrected count and then the uncorrected count.
		// Wrap 0 gets 15 and 3 at region 5, and wrap 1 gets 200 and 0.
		content = b.speed(0, 5, 2, 0).c1(0, 5, 0, 15, 3).speed(1, 5, 0, 1).c1(1, 5, 0, 200, 0).readFromDump(dir);
	}

	@BeforeEach
	void open() throws Exception {
		assertTrue(TapeMapFormatter.isSupported(content));
		TapeMapFormatter tmf = new TapeMapFormatter();
		// initialize reports success as a boolean. The panel must only be built on an initialised
		// formatter.
		assertTrue(tmf.initialize(content));
		shell = shell();
		panel = new TapeMapPanel(shell, SWT.NONE, tmf);
		panel.showInitialData(null, content);
		show(shell);
		plot = (TapePlot) panel.tapePlot;
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	// drags a rectangle over regions 0..10 and 20 pixels around track 576
	void zoomToTrack576() {
		// Both points sit on row 570 in unzoomed view units. The second y is then set so the
		// dragged rectangle is exactly 20 pixels tall, whatever the track height.
		Point from = at(plot, 0, 570), to = at(plot, 11, 570);
		to.y = from.y + 20;
		mouse(plot, SWT.MouseDown, from);
		mouse(plot, SWT.MouseMove, to);
		mouse(plot, SWT.MouseUp, to);
		// flush runs the pending redraws so that later pixel reads see the zoomed view.
		flush();
	}

	@Test
	void showsC1ClassesPerTrackAndTheValuesUnderTheCursor() {
		// The legend labels are the ones whose tooltip reads "Amount of Errors per Region"; other
		// labels are ignored.
		String[] keys = Arrays.stream(panel.compositeInfo.getChildren())
				.filter(c -> c instanceof Label && "Amount of Errors per Region".equals(c.getToolTipText()))
				.map(c -> ((Label) c).getText()).toArray(String[]::new);
		assertArrayEquals(new String[] { "0", "1..10", "11..20", "21..30", "31..40", "41..50", "51..75", "76..100",
				"101..125", "125.." }, keys);
		zoomToTrack576();
		// Palette index equals legend index plus one. For example, 11..20 is keys[2] but
		// colors[3].
		RGB[] colors = plot.paletteData.colors;
		assertEquals(colors[3], pixel(plot, 5.5, 576.5)); // 15 corrected: 11..20
		assertEquals(colors[10], pixel(plot, 5.5, 593.5)); // 200: 125..
		// Region 4 has no entry on wrap 0.
		assertEquals(plot.getBackground().getRGB(), pixel(plot, 4.5, 576.5)); // not accessed

		mouse(plot, SWT.MouseMove, at(plot, 5.5, 576.5));
		// The readouts show region 5, wrap 0, track 576, head 0, 15 corrected and 3 uncorrected.
		assertEquals("5|0|576|0|15|3", String.join("|", panel.region.getText(), panel.wrap.getText(),
				text(panel, "Track of Tape, Counts Continously "), text(panel, "Current Head"),
				text(panel, "Error Correction on the Fly - Corrected"), text(panel, "Error Correction on the Fly - Uncorrected")));
		// LPOS 0x1000 at region 0, 0x100 per region
		int lpos = Integer.parseInt(panel.lpos.getText());
		// Region 5 spans LPOS 4096 + 1280 = 5376 up to, but not including, 5632, so any point
		// inside it must fall in that range.
		assertTrue(lpos >= 4096 + 5 * 256 && lpos < 4096 + 6 * 256, panel.lpos.getText());

		panel.radioC1Corrected.setSelection(false);
		panel.radioC1Uncorrected.setSelection(true);
		select(panel.radioC1Uncorrected);
		assertEquals(colors[2], pixel(plot, 5.5, 576.5)); // 3 uncorrected: 1..10
		// With BWD, forward wrap 0 shows background. Backward wrap 1 shows its uncorrected count
		// of 0, the "0" class, which is colors[1].
		select(panel.buttonBWD); // wrap 0 is a forward wrap
		assertEquals(plot.getBackground().getRGB(), pixel(plot, 5.5, 576.5));
		assertEquals(colors[1], pixel(plot, 5.5, 593.5));
	}

	@Test
	void zoomMenuStepsBackAndResetsAndScrollBarsFollow() {
		zoomToTrack576();
		// The first zoom's scale and offset are kept so that Previous Zoom can be checked against
		// them.
		double scaleY = plot.zoomScaleY, offsetY = plot.offsetY;
		int height = plot.getClientArea().height;
		assertEquals(height / 21.0, scaleY, 1e-9); // selection height + 1
		// The scroll bar range and position are in zoomed pixels, so both scale with zoomScaleY.
		assertEquals(1152 * scaleY, panel.verticalScrollBar.getMaximum(), 1);
		assertEquals(plot.firstVisibleTrack * scaleY, panel.verticalScrollBar.getSelection(), 1);
		assertEquals("Reset Zoom|Zoom In", menuTexts());

		// Zoom In applies the last rectangle again, so the vertical scale multiplies by itself.
		menu(plot, "Zoom In"); // the same rectangle once more
		assertEquals(2, panel.zoomStack.size());
		assertEquals(scaleY * scaleY, plot.zoomScaleY, 1e-6);
		assertEquals("Zoom In|Previous Zoom|Reset Zoom", menuTexts());
		// Previous Zoom pops one level and restores the first zoom's offset.
		menu(plot, "Previous Zoom");
		assertEquals(1, panel.zoomStack.size());
		assertEquals(offsetY, plot.offsetY, 1e-6);

		// a selection under 15 pixels is a click
		mouse(plot, SWT.MouseDown, new Point(10, 10));
		// This drag is only 10 pixels wide, so it is taken as a click and pushes no zoom.
		mouse(plot, SWT.MouseUp, new Point(20, 40));
		assertEquals(1, panel.zoomStack.size());

		// One scroll unit is one zoomed pixel, so a step of about scaleY scrolls about one track.
		int step = (int) scaleY; // about one track
		panel.verticalScrollBar.setSelection(panel.verticalScrollBar.getSelection() + step);
		select(panel.verticalScrollBar);
		// The offset moves by step / scaleY tracks, each widthOneTrack pixels tall.
		assertEquals(offsetY + step / scaleY * plot.widthOneTrack, plot.offsetY, 1e-6);
		menu(plot, "Reset Zoom");
		assertEquals(0, panel.zoomStack.size());
		// Reset Zoom empties the stack and returns to no offset and a scale of 1.
		assertEquals("0.0|0.0|1.0|1.0", plot.offsetX + "|" + plot.offsetY + "|" + plot.zoomScaleX + "|" + plot.zoomScaleY);
	}

	String menuTexts() {
		// The item texts are joined in menu order. Each selection rebuilds the menu, so this reads
		// the current items.
		return String.join("|", Arrays.stream(plot.getMenu().getItems()).map(i -> i.getText()).toArray(String[]::new));
	}
}
