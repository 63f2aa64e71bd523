package com.ibm.ts.citi.plugin.hamlet.visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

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
import com.ibm.ts.citi.xml.XmlCommand;

/** The log analysis window's tabs, built as UiHandler builds them (run under Xvfb). */
class LogAnalysisPanelTest {

	@TempDir
	Path home;
	Shell shell;
	CTabFolder folder;
	MPart part = MBasicFactory.INSTANCE.createPart();
	String userHome = System.getProperty("user.home");

	@BeforeEach
	void open() {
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
		DataBean config = new DataBean();
		config.addValue("TYPE", "CUSTOM-SETTING");
		config.addValue("ACTION", action);
		new XmlCommand().execute(config, content);
		return content;
	}

	static DataBean bean(String... keyValues) {
		DataBean bean = new DataBean();
		for (int i = 0; i < keyValues.length; i += 2)
			bean.addValue(keyValues[i], keyValues[i + 1]);
		return bean;
	}

	@Test
	void controlTabShowsSettingsAndUpdatedFields() {
		settings("WRITE", bean("DATABEAN_ID", "#HOME#_SETTINGS", "WHITELIST", "0001;0002"));
		// UiHandler.createReportAndAnalysisView: custom settings merged with the licence answer
		DataBean report = settings("READ", bean("DATABEAN_ID", "#HOME#_SETTINGS"));
		report.merge(settings("READ", bean("DATABEAN_ID", "blob_READ")));
		LogAnalysisPanel lap = new LogAnalysisPanel(folder, SWT.NONE, report, part);
		assertSame(part, LogAnalysisPanel.part);
		assertEquals(report.getStringValue("_LICENSE", 0), lap.textLicense.getText());
		assertArrayEquals(new String[] { "0001", "0002" }, lap.listWhitelist.getItems());
		assertEquals(0, lap.tableFields.getItemCount());

		// UiHandler.updateReportView
		lap.updateFields(bean("WHITELIST", "0003"), bean("FIELD", "Serial No", "VALUE", "123", "FIELD", "Model"));
		assertArrayEquals(new String[] { "0003" }, lap.listWhitelist.getItems());
		assertEquals(2, lap.tableFields.getItemCount());
		assertEquals("Serial No=123", lap.tableFields.getItem(0).getText(0) + "=" + lap.tableFields.getItem(0).getText(1));
		assertEquals("Model=", lap.tableFields.getItem(1).getText(0) + "=" + lap.tableFields.getItem(1).getText(1));
	}

	@Test
	void configurationTabSavesTheWhitelistOnCloseAndReopensFromTheSavedState() {
		settings("WRITE", bean("DATABEAN_ID", "#HOME#_SETTINGS", "SELECTED_TAB", "Report"));
		DataBean content = bean("WHITELIST", "0001");
		AnalysisQueryConfigPanel panel = new AnalysisQueryConfigPanel(folder, SWT.NONE, content, part);
		CTabItem item = openTab(panel);
		String nl = panel.textWhitelist.getLineDelimiter();
		assertEquals("0001", panel.textWhitelist.getText());

		panel.textWhitelist.setText("0001" + nl + " 0002 " + nl);
		closeTab(panel, item, "Yes");
		DataBean saved = settings("READ", bean("DATABEAN_ID", "#HOME#_SETTINGS"));
		assertEquals("0001;0002 Report", saved.getStringValue("WHITELIST", 0) + " " + saved.getStringValue("SELECTED_TAB", 0));
		item = openTab(panel);
		assertEquals("0001" + nl + "0002", panel.textWhitelist.getText());

		// a change not saved is dropped
		panel.textWhitelist.setText("0003");
		closeTab(panel, item, "No");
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
		panel.setInitialState();
		item.dispose();
	}

	static boolean press(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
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
