package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Control tab of the log analysis window: shows the license and the whitelist of the settings,
 * and the report fields (FIELD/VALUE) of the analysed content.
 */
public class LogAnalysisPanel extends Composite {

	/** The log analysis part, handed on to the configuration tab. */
	public static MPart part;

	Text textLicense;
	List listWhitelist;
	Table tableFields;

	public LogAnalysisPanel(Composite parent, int style, DataBean settings, MPart part) {
		super(parent, style);
		LogAnalysisPanel.part = part;
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText("License:");
		textLicense = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		textLicense.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Whitelist:");
		listWhitelist = new List(this, SWT.BORDER | SWT.V_SCROLL);
		listWhitelist.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		tableFields = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		tableFields.setHeaderVisible(true);
		tableFields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (String name : new String[] { "Field", "Value" })
			new TableColumn(tableFields, SWT.NONE).setText(name);
		String license = settings.getStringValue("_LICENSE", 0);
		textLicense.setText(license == null ? "" : license);
		updateFields(settings, new DataBean());
	}

	/**
	 * Shows the whitelist of config and the report fields of content.
	 */
	public void updateFields(DataBean config, DataBean content) {
		listWhitelist.setItems(AnalysisQueryConfigPanel.getWhitelist(config));
		tableFields.removeAll();
		for (int i = 0; i < content.size("FIELD"); i++)
			new TableItem(tableFields, SWT.NONE).setText(
					new String[] { content.getStringValue("FIELD", i), content.getStringValue("VALUE", i) });
		for (TableColumn column : tableFields.getColumns())
			column.pack();
	}
}
