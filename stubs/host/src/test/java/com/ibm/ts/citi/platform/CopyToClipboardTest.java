package com.ibm.ts.citi.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.gumex.GumexFSCModelFSCEntry;
import com.ibm.ts.citi.plugin.hamlet.visual.GumexPanel;

/** The FSC tool's copy goes through the host's clipboard class (run under Xvfb). */
class CopyToClipboardTest {

    @Test
    void copyPutsTheFscEntryOnTheClipboard() throws Exception {
        Shell shell = HostPanels.shell();
        System.setProperty("PLUGIN_NAME", "Hamlet");
        GumexPanel panel = new GumexPanel(shell, SWT.NONE, new DataBean());
        // GumexPanel.copyToClipboard is private, and nothing in the plug-in calls it
        Method copy = GumexPanel.class.getDeclaredMethod("copyToClipboard", GumexFSCModelFSCEntry.class);
        copy.setAccessible(true);
        copy.invoke(panel, new GumexFSCModelFSCEntry("1A01", "1A01: Sample\nDESC: Sample\n"));
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        assertEquals("1A01: Sample\nDESC: Sample\n", clipboard.getContents(TextTransfer.getInstance()));
        clipboard.dispose();
        shell.dispose();
    }
}
