package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.xml.XmlCommand;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration tab of the log analysis window: edits the whitelist of the analysis query, one
 * entry per line, and saves it into the custom settings (#HOME#_SETTINGS).
 */
public class AnalysisQueryConfigPanel extends Composite {

	/** Settings key of the whitelist: one value, the entries separated by ';'. */
	static final String WHITELIST = "WHITELIST";
	private static final String TITLE = "Configuration";

	private DataBean content;
	Text textWhitelist;
	/**
	 * Set by the Modify listener, so setText() in setInitialState() sets it as well.
	 */
	private boolean changed = false;

	public AnalysisQueryConfigPanel(Composite parent, int style, DataBean content, MPart part) {
		super(parent, style);
		this.content = content;
		setLayout(new GridLayout(1, false));
		new Label(this, SWT.NONE).setText("Whitelist (one entry per line):");
		textWhitelist = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		textWhitelist.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		textWhitelist.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				changed = true;
			}
		});
		// Called after the listener is added, so it must clear changed itself after filling the
		// text.
		setInitialState();
	}

	static String[] getWhitelist(DataBean bean) {
		String value = bean.getStringValue(WHITELIST, 0);
		// Null or empty gives no entries. Trailing empty entries are dropped by split, but "a;;b"
		// keeps an empty middle entry.
		return value == null || value.isEmpty() ? new String[0] : value.split(";");
	}

	/** The tab keeps the title UiHandler gives it. */
	public void setCTabItem(CTabItem item) {
	}

	/**
	 * Shows the saved whitelist again, dropping unsaved changes.
	 */
	public void setInitialState() {
		// Joined with the widget's own line delimiter, so each entry shows as one line.
		textWhitelist.setText(String.join(textWhitelist.getLineDelimiter(), getWhitelist(content)));
		// Clears the flag that setText() just set, so only edits by the user count as changes.
		changed = false;
	}

	/**
	 * Asks whether a changed whitelist should be saved, and saves it.
	 */
	public void askForSave() {
		// Asks nothing when the text is unchanged.
		if (changed && MessageDialog.openQuestion(getShell(), TITLE, "The whitelist has been changed. Save it?"))
			save();
	}

	private void save() {
		// The whitespace around each line break is removed and blank lines collapse into one
		// separator: " a \n\n b " gives "a;b". Empty text gives "".
		String whitelist = String.join(";", textWhitelist.getText().trim().split("\\s*\\R\\s*"));
		content.setValue(WHITELIST, 0, whitelist);
		// The settings are read first so the other settings are written back unchanged.
		DataBean config = new DataBean();
		DataBean settings = new DataBean();
		XmlCommand command = new XmlCommand();
		config.addValue("TYPE", "CUSTOM-SETTING");
		config.addValue("DATABEAN_ID", "xml_READ");
		config.addValue("ACTION", "READ");
		settings.addValue("DATABEAN_ID", "#HOME#_SETTINGS");
		command.execute(config, settings);
		config.setValue("DATABEAN_ID", 0, "xml_WRITE");
		config.setValue("ACTION", 0, "WRITE");
		settings.setValue(WHITELIST, 0, whitelist);
		command.execute(config, settings);
		// the Control tab shows the saved whitelist
		LogAnalysisPanel lap = UiHandler.getInstance().lap;
		// The Control tab may not exist or may already be closed.
		if (lap != null && !lap.isDisposed())
			lap.setWhitelist(whitelist);
	}
}
