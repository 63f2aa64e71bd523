/*
 * Drives the log analysis window through UiHandler and XmlCommand, with user.home pointed at a
 * temp dir so settings written under #HOME#_SETTINGS land there. user.home is restored after each
 * test. One test stores a whitelist and an output file, runs the report over a folder of two dumps
 * and a text file, and checks the result table and the output lines. It then cancels a larger run.
 * The other test edits the whitelist in the configuration tab and answers the save question Yes or
 * No from a timer. It checks what is saved and what the reopened tab shows.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;
import com.ibm.ts.citi.xml.XmlCommand;

/** The log analysis window's tabs, built as UiHandler builds them (run under Xvfb). */
class LogAnalysisPanelTest {

	@TempDir
	Path home;
	Shell shell;
	CTabFolder folder;
	/**
	 * JUnit 5 makes a new instance for each test, so each test gets its own part.
	 */
	MPart part = MBasicFactory.INSTANCE.createPart();
	/**
	 * Read when the instance is built, before open() replaces the property.
	 */
	String userHome = System.getProperty("user.home");

	@BeforeEach
	void open() {
		// The settings files follow user.home, so each test starts from an empty temp home.
		System.setProperty("user.home", home.toString());
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		folder = new CTabFolder(shell, SWT.NONE);
	}

	@AfterEach
	void close() {
		shell.dispose();
		System.setProperty("user.home", userHome);
	}

	/** An XmlCommand call as UiHandler makes it. */
	static DataBean settings(String action, DataBean content) {
		// TYPE CUSTOM-SETTING with ACTION WRITE or READ, as UiHandler calls it. The same content
		// bean carries the values in and the read values out.
		DataBean config = new DataBean();
		config.addValue("TYPE", "CUSTOM-SETTING");
		config.addValue("ACTION", action);
		new XmlCommand().execute(config, content);
		return content;
	}

	static DataBean bean(String... keyValues) {
		DataBean bean = new DataBean();
		// Arguments are key, value pairs; an odd count throws on the missing last value.
		for (int i = 0; i < keyValues.length; i += 2)
			bean.addValue(keyValues[i], keyValues[i + 1]);
		return bean;
	}

	/**
	 * The Control tab as UiHandler builds it runs the report over a folder of two dumps and a text
	 * file, with the output file of the settings and the plug-in's report configuration; a
	 * cancelled run stops early.
	 */
	@Test
	void controlTabRunsTheReportOverAFolder() throws Exception {
		Path out = home.resolve("sum.txt");
		// The whitelist is stored as one semicolon-separated string and shows up as two list items
		// in the panel.
		settings("WRITE", bean("DATABEAN_ID", "#HOME#_SETTINGS", "WHITELIST", "0001;0002", "OUTPUT_FILE", out.toString()));
		Path in = Files.createDirectory(home.resolve("in"));
		// Taken as a real path because the output lines are matched against it.
		Path a = TestDumps.write(in, "a.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null)).toRealPath();
		TestDumps.write(in, "b.dmp", TestDumps.dump("D3I0_OTHER", null));
		TestDumps.write(in, "notes.txt", "no dump at all\n".getBytes());
		UiHandler.getInstance().createReportAndAnalysisView(shell, part);
		LogAnalysisPanel lap = UiHandler.getInstance().lap;
		// The license field shows the _LICENSE value read from the blob_READ settings.
		assertEquals(settings("READ", bean("DATABEAN_ID", "blob_READ")).getStringValue("_LICENSE", 0), lap.textLicense.getText());
		assertArrayEquals(new String[] { "0001", "0002" }, lap.listWhitelist.getItems());

		run(lap, in, false);
		assertEquals(100, lap.progressBar.getSelection());
		assertEquals("Link Level", lap.tableFields.getItem(0).getText(0));
		assertTrue(lap.tableFields.getItem(0).getText(1).startsWith("D3I0_"));
		List<String> lines = Files.readAllLines(out);
		// The folder holds three files, and the output file must hold three lines.
		assertEquals(3, lines.size(), lines.toString());
		// The matched line is ';'-separated and starts with the separator, the dump's path, the
		// two status fields and the link level.
		String line = File.separator + a + ";NO_ERROR;NO_EXCEPTION;D3I0_TEST;";
		assertTrue(lines.stream().anyMatch(l -> l.startsWith(line) && l.endsWith(";1234ABCDh")), lines.toString());

		// Forty more dumps give the run enough work that a cancel sent at once ends it with fewer
		// lines and a progress below 100.
		for (int i = 0; i < 40; i++)
			TestDumps.write(in, "c" + i + ".dmp", TestDumps.dump(TestDumps.LINK_LEVEL, null));
		Files.delete(out);
		run(lap, in, true);
		assertTrue(lap.progressBar.getSelection() < 100);
		assertTrue(Files.readAllLines(out).size() < 40);
	}

	/** Starts the run over the folder (cancelling it at once) and waits for its end. */
	static void run(LogAnalysisPanel lap, Path folder, boolean cancel) {
		lap.textInput.setText(folder.toString());
		lap.buttonStart.notifyListeners(SWT.Selection, new Event());
		if (cancel)
			lap.buttonCancel.notifyListeners(SWT.Selection, new Event());
		// Start is disabled while the run lasts. Events are dispatched for up to 60 seconds until
		// it is enabled again, and the assertion fails if the run has not ended by then.
		long end = System.currentTimeMillis() + 60000;
		while (!lap.buttonStart.isEnabled() && System.currentTimeMillis() < end)
			lap.getDisplay().readAndDispatch();
		assertTrue(lap.buttonStart.isEnabled());
	}

	@Test
	void configurationTabSavesTheWhitelistOnCloseAndReopensFromTheSavedState() {
		// SELECTED_TAB is stored first, so the later read shows that saving the whitelist keeps
		// the other settings.
		settings("WRITE", bean("DATABEAN_ID", "#HOME#_SETTINGS", "SELECTED_TAB", "Report"));
		UiHandler.getInstance().createReportAndAnalysisView(shell, part);
		DataBean content = bean("WHITELIST", "0001");
		AnalysisQueryConfigPanel panel = new AnalysisQueryConfigPanel(folder, SWT.NONE, content, part);
		CTabItem item = openTab(panel);
		String nl = panel.textWhitelist.getLineDelimiter();
		assertEquals("0001", panel.textWhitelist.getText());

		// The spaces and the trailing empty line are dropped when saved, giving 0001;0002.
		panel.textWhitelist.setText("0001" + nl + " 0002 " + nl);
		closeTab(panel, item, "Yes");
		DataBean saved = settings("READ", bean("DATABEAN_ID", "#HOME#_SETTINGS"));
		assertEquals("0001;0002 Report", saved.getStringValue("WHITELIST", 0) + " " + saved.getStringValue("SELECTED_TAB", 0));
		assertArrayEquals(new String[] { "0001", "0002" }, UiHandler.getInstance().lap.listWhitelist.getItems());
		item = openTab(panel);
		assertEquals("0001" + nl + "0002", panel.textWhitelist.getText());

		// a change not saved is dropped
		panel.textWhitelist.setText("0003");
		closeTab(panel, item, "No");
		// Reopening after a No answer shows the saved whitelist again, not the dropped 0003.
		openTab(panel);
		assertEquals("0001" + nl + "0002", panel.textWhitelist.getText());
		assertEquals("0001;0002", settings("READ", bean("DATABEAN_ID", "#HOME#_SETTINGS")).getStringValue("WHITELIST", 0));
	}

	/** UiHandler.createReportConfigPanel */
	CTabItem openTab(AnalysisQueryConfigPanel panel) {
		CTabItem item = new CTabItem(folder, SWT.CLOSE);
		item.setText("Configuration");
		panel.setCTabItem(item);
		item.setControl(panel);
		return item;
	}

	/** UiHandler's close listener, answering the save question with the given button. */
	void closeTab(AnalysisQueryConfigPanel panel, CTabItem item, String answer) {
		Display display = Display.getDefault();
		// Checks the other shells every 50 ms for the answer button and schedules itself again
		// until it finds one. It is started before askForSave so that it can press the answer
		// while the question is open.
		Runnable press = new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s != shell && press(s, answer))
						return;
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, press);
		panel.askForSave();
		// As UiHandler's close listener does: ask, reset the panel's state, then dispose the tab.
		panel.setInitialState();
		item.dispose();
	}

	static boolean press(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			// The & of a mnemonic is removed before comparing, and nested composites are searched
			// depth-first until one button is pressed.
			if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(label)) {
				c.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (c instanceof Composite && press((Composite) c, label))
				return true;
		}
		return false;
	}
}
