/*
 * Stand-in for the host application's shared fonts (com.ibm.ts.citi.font); the fonts are
 * shared and never disposed by their users.
 */
package com.ibm.ts.citi.font;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class CitiFont {

    private static Font defaultFont;
    private static Font tahoma8Font;

    public static synchronized Font getDefaultFont() {
        if (defaultFont == null || defaultFont.isDisposed()) {
            defaultFont = Display.getDefault().getSystemFont();
        }
        return defaultFont;
    }

    public static synchronized Font getTahoma8Font() {
        if (tahoma8Font == null || tahoma8Font.isDisposed()) {
            tahoma8Font = new Font(Display.getDefault(), "Tahoma", 8, SWT.NORMAL);
        }
        return tahoma8Font;
    }
}
