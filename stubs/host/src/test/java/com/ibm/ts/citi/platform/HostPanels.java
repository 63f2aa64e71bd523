package com.ibm.ts.citi.platform;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import com.ibm.ts.citi.hamlet.panels.EventModel;
import com.ibm.ts.citi.hamlet.panels.EventModelData;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.runtime.HostRuntime;

/**
 * Test helper (run under Xvfb): the host's runtime with the plug-in (../../001_citi) and this
 * bundle, a shell to build panels in as UiHandler does, the event model of a dump, and the user's
 * input.
 */
public class HostPanels {

    /** Starts the runtime once and returns a new shell with a FillLayout. */
    public static Shell shell() throws Exception {
        HostRuntime.start(new File("../../001_citi"), new File("."));
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 700);
        return shell;
    }

    /** The content bean UiHandler hands to the panels: _FILENAME. */
    public static DataBean content(Path dump) {
        DataBean content = new DataBean();
        content.addValue("_FILENAME", dump.toString());
        return content;
    }

    /** The event model UiHandler builds for the dump. */
    public static LinkedList<EventModelData> model(Path dump) {
        LinkedList<EventModelData> model = new LinkedList<EventModelData>();
        EventModel.createEventModelData(BlobCommand.getInstance(dump.toString()), content(dump), model);
        return model;
    }

    /** Lays out and opens the shell and runs the pending events. */
    public static void show(Shell shell) {
        shell.layout(true, true);
        shell.open();
        flush();
    }

    public static void flush() {
        while (Display.getDefault().readAndDispatch()) {
        }
    }

    /** The controls of the type under the composite, depth first. */
    public static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Composite) found.addAll(find((Composite) c, type));
        }
        return found;
    }

    /** Sends an event of the type, e.g. SWT.Selection, with the item and detail set. */
    public static void send(Widget widget, int type, Widget item, int detail) {
        Event e = new Event();
        e.item = item;
        e.detail = detail;
        widget.notifyListeners(type, e);
        flush();
    }

    /** Runs the action with dir as the host's folder (CitiProperties.getCitiDir), e.g. for an export. */
    public static void inCitiDir(Path dir, Runnable action) {
        String cwd = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
        try {
            action.run();
        } finally {
            System.setProperty("user.dir", cwd);
        }
    }

    /**
     * Runs the action and answers the message box it opens (a native GTK dialog, closed through
     * its handle); returns the box's message, or null if none opened.
     */
    public static String answerMessage(Runnable action) throws Exception {
        Display display = Display.getDefault();
        Method modal = Display.class.getDeclaredMethod("getModalDialog");
        Field handle = MessageBox.class.getDeclaredField("handle");
        modal.setAccessible(true);
        handle.setAccessible(true);
        String[] message = new String[1];
        Runnable closer = new Runnable() {
            public void run() {
                try {
                    if (modal.invoke(display) instanceof MessageBox box) {
                        message[0] = box.getMessage();
                        OS.g_signal_emit_by_name(handle.getLong(box), "close\0".getBytes(StandardCharsets.US_ASCII));
                    } else {
                        display.timerExec(50, this);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        display.timerExec(50, closer);
        action.run();
        display.timerExec(-1, closer);
        return message[0];
    }
}
