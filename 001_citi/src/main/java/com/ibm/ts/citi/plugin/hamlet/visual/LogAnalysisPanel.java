package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.Blob2Report;
import com.ibm.ts.citi.plugin.hamlet.blobIO.Blob2ReportUpdateGUI;
import com.ibm.ts.citi.util.CitiProperties;
import com.ibm.ts.citi.util.PluginInformation;

import java.io.File;
import java.util.LinkedList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Control tab of the log analysis window: shows the license and the whitelist of the settings,
 * runs Blob2Report's report over a dump file or a folder, and shows the report fields
 * (FIELD/VALUE) of the analysed content.
 */
public class LogAnalysisPanel extends Composite {

	/** The log analysis part, handed on to the configuration tab. */
	public static MPart part;

	/**
	 * The same bean that setWhitelist() writes into.
	 */
	private DataBean settings;
	Text textLicense;
	List listWhitelist;
	Text textInput;
	Button buttonStart;
	Button buttonCancel;
	ProgressBar progressBar;
	Table tableFields;
	/** The callback of the last report run; cancel sets its cancelled flag. */
	Blob2ReportUpdateGUI update;

	public LogAnalysisPanel(Composite parent, int style, DataBean settings, MPart part) {
		super(parent, style);
		// Each new panel replaces the shared part.
		LogAnalysisPanel.part = part;
		this.settings = settings;
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText("License:");
		textLicense = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		textLicense.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Whitelist:");
		listWhitelist = new List(this, SWT.BORDER | SWT.V_SCROLL);
		listWhitelist.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		new Label(this, SWT.NONE).setText("Dump or folder:");
		Composite run = new Composite(this, SWT.NONE);
		run.setLayout(new GridLayout(3, false));
		run.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textInput = new Text(run, SWT.BORDER);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttonStart = new Button(run, SWT.PUSH);
		buttonStart.setText("Start");
		buttonStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				start();
			}
		});
		buttonCancel = new Button(run, SWT.PUSH);
		buttonCancel.setText("Cancel");
		buttonCancel.setEnabled(false);
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update.cancelled = true;
				buttonCancel.setEnabled(false);
			}
		});
		new Label(this, SWT.NONE).setText("Progress:");
		progressBar = new ProgressBar(this, SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tableFields = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		tableFields.setHeaderVisible(true);
		tableFields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (String name : new String[] { "Field", "Value" })
			new TableColumn(tableFields, SWT.NONE).setText(name);
		String license = settings.getStringValue("_LICENSE", 0);
		// A missing license is shown as an empty field.
		textLicense.setText(license == null ? "" : license);
		// An empty content clears the table but still shows the whitelist.
		updateFields(settings, new DataBean());
	}

	/**
	 * Shows the whitelist of config and the report fields of content.
	 */
	public void updateFields(DataBean config, DataBean content) {
		listWhitelist.setItems(AnalysisQueryConfigPanel.getWhitelist(config));
		// Replaces the rows each time; FIELD and VALUE are paired by index.
		tableFields.removeAll();
		for (int i = 0; i < content.size("FIELD"); i++)
			new TableItem(tableFields, SWT.NONE).setText(
					new String[] { content.getStringValue("FIELD", i), content.getStringValue("VALUE", i) });
		// Packed after filling, so the widths fit the new values.
		for (TableColumn column : tableFields.getColumns())
			column.pack();
	}

	/**
	 * Takes the whitelist the configuration tab saved into the settings and shows it.
	 */
	void setWhitelist(String whitelist) {
		settings.setValue(AnalysisQueryConfigPanel.WHITELIST, 0, whitelist);
		listWhitelist.setItems(AnalysisQueryConfigPanel.getWhitelist(settings));
	}

	/**
	 * The settings of Blob2Report.setValues: the report, output and descriptor file and the output
	 * type where the settings hold them, else the plug-in's report configuration, Summary.txt in
	 * the export folder and, with no type, the semicolon separated output. The license is the
	 * host's answer (_LICENSE), never a setting.
	 */
	private DataBean reportSettings() {
		DataBean config = new DataBean();
		String pluginRoot = PluginInformation.getAbsolutePath(Platform.getBundle("com.ibm.ts.citi.hamlet"));
		// Defaults; the loop below replaces each one the settings hold.
		config.setValue(Blob2Report._REPORT_FILE, 0, pluginRoot + "reports" + File.separator + "BLOB2REPORT.xml");
		config.setValue(Blob2Report._OUTPUT_FILE, 0,
				CitiProperties.getCitiDir() + File.separator + "output" + File.separator + "Summary.txt");
		for (String key : new String[] { Blob2Report._REPORT_FILE, Blob2Report._OUTPUT_FILE, Blob2Report._DESC_FILE,
				Blob2Report._OUTPUT_TYPE })
			if (settings.containsKey(key))
				config.setValue(key, 0, settings.getValue(key, 0));
		// Set after the loop, so the license always comes from _LICENSE.
		config.setValue(Blob2Report._LICENSE, 0, settings.getStringValue("_LICENSE", 0));
		return config;
	}

	/**
	 * Runs the report over the file or folder of the input field in a thread of its own; the
	 * results come back through updateGui on the display thread.
	 */
	private void start() {
		final Blob2Report report = new Blob2Report();
		final LinkedList<String> files = new LinkedList<String>();
		final DataBean config = reportSettings();
		final Display display = getDisplay();
		// When the path yields no files, nothing starts and the buttons stay as they are.
		report.addFiles(textInput.getText(), files);
		if (files.isEmpty())
			return;
		report.setValues(config);
		// getAbsoluteFile() gives a relative name a parent, so the output folder exists before the
		// report writes.
		new File(config.getStringValue(Blob2Report._OUTPUT_FILE, 0)).getAbsoluteFile().getParentFile().mkdirs();
		update = new Blob2ReportUpdateGUI() {
			@Override
			public void updateGui(int fileIndex, final DataBean data) {
				// The call before each file (processing=true) carries no result.
				if (data.containsKey("processing"))
					return;
				// updateGui runs on the report thread; widgets are touched only inside asyncExec
				// on the display thread.
				display.asyncExec(new Runnable() {
					public void run() {
						// The window may be closed before the runnable runs.
						if (isDisposed())
							return;
						progressBar.setSelection(data.getIntegerValue("progressBar", 0));
						// A file that is no dump has no fields; the table keeps the last dump's.
						if (data.size("FIELD") > 0)
							UiHandler.getInstance().updateReportView(settings, data);
					}
				});
			}
		};
		// The thread keeps this run's callback even if update is assigned again.
		final Blob2ReportUpdateGUI gui = update;
		progressBar.setSelection(0);
		buttonStart.setEnabled(false);
		buttonCancel.setEnabled(true);
		new Thread(new Runnable() {
			public void run() {
				// Blocks only the report thread; the buttons come back once it returns, whether
				// the run finished or was cancelled.
				report.generateReport(files, gui);
				display.asyncExec(new Runnable() {
					public void run() {
						if (isDisposed())
							return;
						buttonStart.setEnabled(true);
						buttonCancel.setEnabled(false);
					}
				});
			}
		}).start();
	}
}
