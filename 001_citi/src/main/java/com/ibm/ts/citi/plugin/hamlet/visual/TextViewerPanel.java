package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.model.DataBean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Scrollable read-only view of a text file.
 */
public class TextViewerPanel extends Composite {
    private Text text;

    public TextViewerPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setFont(JFaceResources.getTextFont());
    }

    /**
     * Shows the lines of the file named by "_FILENAME", read in the platform's default charset; like
     * UiHandler, a missing name or file is no error: the view stays empty.
     */
    public void showInitialData(DataBean contentbean) {
        String filename = contentbean.getStringValue("_FILENAME", 0);
        if (filename == null) {
            return;
        }
        BufferedReader reader = null;
        try {
            // No charset is given, so the platform default decodes the file.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
            StringBuffer sb = new StringBuffer();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
                // The newline goes only between lines, so the text has no trailing newline and an
                // empty file shows nothing.
                if (line != null) {
                    sb.append("\n");
                }
            }
            // Set only after the whole file is read. On a read error the view keeps its previous
            // text.
            text.setText(sb.toString());
        } catch (IOException e) {
            // nothing to show
        } finally {
            // Closed even when reading failed. A failing close is ignored.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
