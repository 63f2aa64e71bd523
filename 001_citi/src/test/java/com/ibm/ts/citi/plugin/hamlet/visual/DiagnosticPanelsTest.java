/*
 * Opens one dump holding the tape directory split over a base and an extended entry, EOD
 * information, the four MR head entries and a system-test event, then builds each diagnostic panel
 * on a shared SWT shell and checks what it shows. The temp dir, shell and BlobCommand are static
 * and set up once in open(). clear() disposes the shell's children after each test so panels do
 * not pile up, and close() disposes the shell at the end. Helpers read a Text through the Label
 * before it and drive buttons by firing selection events.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static com.ibm.ts.citi.plugin.hamlet.blobIO.DiagnosticDumps.directory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.testutil.DumpBuilder.be;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.blobIO.DiagnosticDumps;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.MrHeadResistanceFormatter;
import com.ibm.ts.citi.runtime.HostRuntime;

/**
 * The Tape Directory, MR HEAD and System Test tabs built from one dump as UiHandler builds them,
 * and the text viewer (run under Xvfb).
 */
class DiagnosticPanelsTest {
	@TempDir
	static Path dir;
	static Shell shell;
	static BlobCommand blobio;

	@BeforeAll
	static void open() throws Exception {
		// The runtime is started once for the class, before the dump is opened or any panel is
		// built.
		HostRuntime.start(new File("."));
		// LTO-8 directory: 208 wraps, 192 in the base directory and 16 in the extended one
		int[] dataSets = new int[208], writePasses = new int[208];
		for (int w = 0; w < 208; w++) {
			// Wraps 0..206 cycle through 500..506 and sum to 103500 + 29 * 21 + 6 = 104115; the
			// last wrap adds 100, giving 104215. That is the total the EOD entry carries, and
			// 104215 / 208 gives the shown average of 501.
			dataSets[w] = w < 207 ? 500 + w % 7 : 100;
			writePasses[w] = w < 192 ? 1 : 3;
		}
		byte[][] mr = DiagnosticDumps.mrHead();
		// The base entry takes wraps 0..191 with 104 half wraps, and the extended one takes
		// 192..207. The EOD entry carries the total data sets, the last wrap and an 8-byte status.
		// The system-test entry carries a 16-byte test name, an 8-byte result and a 4-byte value.
		blobio = TestDumps.open(dir, "diag.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null,
				directory(DiagnosticDumps.CM_TAPE_DIRECTORY, 104, dataSets, writePasses, 0, 192),
				directory(DiagnosticDumps.CM_TAPE_DIRECTORY_EXTENDED, 0, dataSets, writePasses, 192, 208),
				TestDumps.entry(DiagnosticDumps.CM_EOD_INFORMATION, 1, be(104215), be(207), "Valid\0\0\0"), mr[0], mr[1],
				mr[2], mr[3], TestDumps.entry(DiagnosticDumps.SYSTEM_TEST, 1, "Write Read Test ", "PASSED\0\0", be(0x1a2b))));
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(1100, 750);
		shell.open();
	}

	@AfterEach
	void clear() {
		// Each test adds its own panels to the shared shell, so they are disposed here to keep the
		// next test's layout and child lists free of them.
		Arrays.stream(shell.getChildren()).forEach(Control::dispose);
	}

	@AfterAll
	static void close() {
		shell.dispose();
	}

	/** The text of the control that follows the label with this text. */
	static String shown(Composite parent, String label) {
		// The loop stops one short of the end so that c[i + 1] always exists. The cast assumes the
		// control after the label is a Text, and an absent label gives null.
		Control[] c = parent.getChildren();
		for (int i = 0; i < c.length - 1; i++) {
			if (c[i] instanceof Label && ((Label) c[i]).getText().equals(label)) {
				return ((Text) c[i + 1]).getText();
			}
		}
		return null;
	}

	static void click(TapeDirectoryPanel panel, String text, boolean selection) {
		// setSelection alone sends no Selection event in SWT, so the listener is notified by hand
		// to run the panel's handler.
		Button b = (Button) panel.findButtonControlByName(panel, text);
		b.setSelection(selection);
		b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void tapeDirectoryShowsWrapsStatisticsEodAndZooms() {
		DataBean content = DiagnosticDumps.readEvent(blobio, "CM Tape Directory");
		content.addValue("Link Level", TestDumps.LINK_LEVEL);
		content.addValue("Model", "ULT3580-TD8");
		TapeDirectoryPanel panel = new TapeDirectoryPanel(shell, SWT.NONE, null);
		panel.showInitialData(blobio, content);
		shell.layout();
		assertEquals(208, panel.listWraps.getItemCount());
		assertEquals("Wrap 207", panel.listWraps.getItem(207));
		// The threshold is the largest per-wrap value, 506, and the average is 104215 / 208,
		// truncated to 501.
		assertEquals("506", shown(panel.compositeInfo, "Threshold"));
		assertEquals("501", shown(panel.compositeInfo, "Average"));
		assertEquals("104215", shown(panel.compositeInfo, "Total Data Sets"));
		assertEquals("Valid", shown(panel.compositeInfo, "EOD"));
		// the last wrap comes from the extended directory
		panel.showCursorPos(0, 207, -1);
		assertEquals("207|100|3", shown(panel.compositeInfo, "Wrap") + "|" + shown(panel.compositeInfo, "Data Sets/Wrap")
				+ "|" + shown(panel.compositeInfo, "Write Pass"));

		// threshold 506, axis up to 532: the window of 10 % of the threshold fills the plot
		click(panel, "Show Threshold +/- 5 Percent", true);
		// 10 % of the 506 threshold is a window of 50.6 data sets, so an axis of 532 is stretched
		// by 532 / 50.6, about 10.51.
		assertEquals(532 / 50.6, panel.tapePlot.zoomScaleX, 1e-4);
		XLegendWritePass legend = (XLegendWritePass) Arrays.stream(panel.compositeMap.getChildren())
				.filter(c -> c instanceof XLegendWritePass).findFirst().get();
		// The write-pass legend follows its check box. It stays hidden when the total graph is
		// shown and comes back only once the box is checked again.
		click(panel, "Show Write Pass", false);
		assertFalse(legend.getVisible());
		click(panel, "Show Total Graph", true);
		assertEquals(1, panel.tapePlot.zoomScaleX);
		assertFalse(legend.getVisible());
		click(panel, "Show Write Pass", true);
		assertTrue(legend.getVisible());
	}

	/**
	 * The page's first Label holds the averages line. get() throws if the page has no label.
	 */
	static String label(Composite page) {
		return Arrays.stream(page.getChildren()).filter(c -> c instanceof Label).map(c -> ((Label) c).getText())
				.findFirst().get();
	}

	@Test
	void mrHeadShowsResistanceAndFromDeveloperLevelTheScoreboard() {
		MrHeadResistanceFormatter mrhf = new MrHeadResistanceFormatter(blobio);
		// The same content is shown at license 20 and 50: below 50 only the resistance tab
		// appears, and at 50 the two scoreboard tabs are added.
		for (int license : new int[] { 20, 50 }) {
			DataBean content = DiagnosticDumps.readEvent(blobio, "VPD REPLICA MR Resistance Cal. Block");
			content.addValue("_LICENSE", license);
			Composite comp = new Composite(shell, SWT.NONE);
			comp.setLayout(new FillLayout());
			MRHeadResistanceTab tab = new MRHeadResistanceTab(comp, SWT.NULL);
			tab.showInitialData(mrhf, content);
			CTabFolder folder = tab.folder;
			assertEquals(license < 50 ? 1 : 3, folder.getItemCount());
			assertEquals("Average Diff to VPD FWD 5.6  BWD 5.4     Average Diff to VPD Replica FWD -7.1  BWD -6.9",
					label((Composite) folder.getItem(0).getControl()));
			if (license == 50) {
				assertEquals("CHN Scoreboard|Per-Gen Block", folder.getItem(1).getText() + "|" + folder.getItem(2).getText());
				assertEquals("Average Diff to CHN Scoreboard Initial Values FWD -6.5  BWD -8.0",
						label((Composite) folder.getItem(1).getControl()));
			}
			// Disposing the wrapper composite clears this pass's tab before the next license
			// builds its own.
			comp.dispose();
		}
	}

	@Test
	void systemTestShowsTheEvent() {
		SystemTestPanel panel = new SystemTestPanel(shell, SWT.NONE);
		panel.showInitialData(blobio, DiagnosticDumps.readEvent(blobio, "SYSTEM TEST"));
		String text = ((Text) panel.getChildren()[0]).getText();
		// (?s) lets the final .* run over the remaining lines. The text itself is the failure
		// message, so a mismatch shows what the panel printed.
		assertTrue(text.matches("(?s) Test +: Write Read Test\n Result +: PASSED\n.*"), text);
	}

	@Test
	void textViewerShowsTheLinesOfTheFileAndNothingForAMissingFile() throws Exception {
		// written in the platform's charset, as the host's text files are
		byte[] bytes = "Gr\u00fc\u00dfe\r\nsecond line\n".getBytes(Charset.defaultCharset());
		for (String name : new String[] { "log.txt", "missing.txt" }) {
			if (name.equals("log.txt")) {
				Files.write(dir.resolve(name), bytes);
			}
			DataBean content = new DataBean();
			content.addValue("_FILENAME", dir.resolve(name).toString());
			TextViewerPanel panel = new TextViewerPanel(shell, SWT.NONE);
			panel.showInitialData(content);
			// The second name is never written, so its panel must show an empty text.
			assertEquals(name.equals("log.txt") ? new String(bytes, Charset.defaultCharset()).replace("\r", "").trim() : "",
					((Text) panel.getChildren()[0]).getText());
		}
	}
}
