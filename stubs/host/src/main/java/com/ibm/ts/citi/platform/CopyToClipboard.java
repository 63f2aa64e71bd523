/*
 * Stand-in for the host application's desktop clipboard copy (com.ibm.ts.citi.platform.CopyToClipboard
 * in its bundle com.ibm.ts.citi.view): puts the text on the system clipboard.
 */
package com.ibm.ts.citi.platform;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import com.ibm.ts.citi.plugin.hamlet.visual.PlatformCopyToClipboard;

public class CopyToClipboard extends PlatformCopyToClipboard {

    @Override
    public void copyTextToClipboard(String text) {
        Clipboard clipboard = new Clipboard(Display.getDefault());
        clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
    }
}
