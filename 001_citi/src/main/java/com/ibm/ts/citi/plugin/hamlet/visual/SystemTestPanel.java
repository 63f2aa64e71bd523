package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the decoded "SYSTEM TEST" event.
 */
public class SystemTestPanel extends Composite {
    private Text text;

    public SystemTestPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        // Read-only, multi-line, scrolling both ways.
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        // A monospaced font keeps the decoded columns aligned.
        text.setFont(JFaceResources.getTextFont());
    }

    /**
     * @param blobio
     * @param content result of reading the "SYSTEM TEST" event: its text in "_EVENT_ORDER"
     */
    public void showInitialData(BlobCommand blobio, DataBean content) {
        // Shows only the first value of "_EVENT_ORDER".
        text.setText(content.getStringValue("_EVENT_ORDER", 0));
    }
}
