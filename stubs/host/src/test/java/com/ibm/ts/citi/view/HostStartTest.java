/*
 * Opens views through HostStart.open after a single HostStart.start in BeforeAll, with user.home
 * pointing at the static temporary folder for the whole class. Each test reads the views through
 * UiHandler's mainTabFolder and closes the shells it opened. The first test closes and reopens the
 * same dump to see the tab and the event selection restored.
 */
package com.ibm.ts.citi.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.testutil.DumpBuilder.be;
import static town.dataserver.testutil.DumpBuilder.cat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ts.citi.hamlet.panels.PanelEvent;
import com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps;
import com.ibm.ts.citi.plugin.hamlet.visual.TextViewerPanel;
import com.ibm.ts.citi.plugin.hamlet.visual.UiHandler;

import town.dataserver.testutil.DumpBuilder;

/** Hamlet views opened through the host's start, inside the runtime (run under Xvfb). */
class HostStartTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("user.home", dir.toString());
        HostStart.start(new File("../../001_citi"), new File("."));
    }

    static CTabFolder tabs() {
        return UiHandler.getInstance().mainTabFolder;
    }

    static PanelEvent events() {
        return (PanelEvent) tabs().getItem(0).getControl();
    }

    /** An event list with the serial in its header, then the selection kept across close and reopen. */
    @Test
    void opensDumpAndRestoresSelection() throws Exception {
        String dump = Files.write(dir.resolve("drive.bin"), new DumpBuilder()
                .record(0x03000001, 1, cat("03592E08        ", "SER123456789"))
                .record(0xD0000100, 1, cat(be(0x01000001), "ULT3592-TEST    ", "SN1234567890", be(0))).bytes()).toString();
        Shell shell = HostStart.open(dump);
        assertEquals("drive.bin (SER123456789)", shell.getText());
        assertEquals(dump, shell.getToolTipText());
        assertNull(shell.getImage());
        assertEquals("[Event List, Report]", Arrays.toString(Arrays.stream(tabs().getItems()).map(i -> i.getText()).toArray()));
        assertEquals("VPD", events().getSelectedItem());
        tabs().setSelection(1);
        events().selectedItem("METRO BLOB HEADER");
        shell.close();

        shell = HostStart.open(dump);
        assertEquals("Report", tabs().getSelection().getText());
        assertEquals("METRO BLOB HEADER", events().getSelectedItem());
        shell.close();
    }

    /** A dump whose parse summary says FAILED gets the broken-file icon. */
    @Test
    void marksBrokenDump() throws Exception {
        Path dump = Files.write(dir.resolve("cut.dmp"), new DumpBuilder().headerGlob("EC", "D3I0", 0, 0).bytes());
        Shell shell = HostStart.open(dump.toString());
        assertEquals("cut.dmp", shell.getText());
        assertNotNull(shell.getImage());
        shell.close();
    }

    /** AUTO_OPEN_NESTED=ON detaches the nested dump and opens it in a view of its own. */
    @Test
    void opensNestedDumps() throws Exception {
        Path outer = TestDumps.write(dir, "outer.dmp", TestDumps.dump(TestDumps.LINK_LEVEL, TestDumps.dump(TestDumps.LINK_LEVEL, null)));
        Shell shell = HostStart.open("-nested", outer.toString());
        while (shell.getDisplay().readAndDispatch()) {
        }
        assertTrue(Files.isRegularFile(dir.resolve("outer.(1).dmp")));
        Arrays.stream(shell.getDisplay().getShells()).filter(s -> s.getText().equals("outer.(1).dmp")).findFirst().get().close();
        shell.close();
    }

    /** A text file opens in the text viewer. */
    @Test
    void opensTextFile() throws Exception {
        Shell shell = HostStart.open(Files.writeString(dir.resolve("drive.log"), "line one\n").toString());
        assertEquals("drive.log", shell.getText());
        assertTrue(tabs().getItem(0).getControl() instanceof TextViewerPanel);
        shell.close();
    }
}
