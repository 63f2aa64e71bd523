package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.runtime.HostRuntime;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper for the tape-map panels (run under Xvfb): a shell inside the runtime to build a panel
 * in as UiHandler does (new XPanel(shell, SWT.NONE, tmf), then showInitialData), and a user's
 * input and what the plot shows.
 */
public class TapeMapPanels {
	public static Shell shell() throws Exception {
		// The runtime must be running before a panel is built in the shell.
		HostRuntime.start(new File("."));
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		// A fixed size keeps pixel positions and zoom scales the same from run to run.
		shell.setSize(1300, 900);
		return shell;
	}

	/** Lays out and opens the shell and runs the pending events. */
	public static void show(Shell shell) {
		// The layout is done before opening so the plot has its size before the first paint.
		shell.layout();
		shell.open();
		flush();
	}

	public static void flush() {
		// readAndDispatch returns false once the queue is empty, so this runs every pending event,
		// paints included.
		while (Display.getDefault().readAndDispatch())
			;
	}

	/** The pixel inside the cell of region and row (plot units, 0.5 = middle) in the current view. */
	public static Point at(TapePlotBase plot, double region, double row) {
		// Plot units are turned into pixels and then truncated. For example, region 5.5 with a
		// sector length of 20 and offsetX 0 gives x = 110.
		return new Point((int) (region * plot.lengthOneSector - plot.offsetX), (int) (row * plot.widthOneTrack - plot.offsetY));
	}

	/** The colour the plot shows at a point of its client area. */
	public static RGB pixel(TapePlotBase plot, Point p) {
		// Pending repaints are run first so the image shows the current view.
		flush();
		Image image = new Image(plot.getDisplay(), plot.getSize().x, plot.getSize().y);
		GC gc = new GC(image);
		// print draws the control into the image, so no screen capture is needed.
		plot.print(gc);
		// The GC is released before the image data is read, and the image is released after.
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		int border = plot.getBorderWidth();
		// The printed image includes the border, so the client-area point is shifted by its width.
		return data.palette.getRGB(data.getPixel(p.x + border, p.y + border));
	}

	public static RGB pixel(TapePlotBase plot, double region, double row) {
		return pixel(plot, at(plot, region, row));
	}

	/** A mouse event (SWT.MouseMove, MouseDown, MouseUp) with the left button at a point. */
	public static void mouse(Control control, int type, Point p) {
		Event e = new Event();
		e.x = p.x;
		e.y = p.y;
		// Button 1 is the left button, which the zoom drag needs.
		e.button = 1;
		// The event goes straight to the listeners; the real cursor does not move.
		control.notifyListeners(type, e);
	}

	/** Selects a button, list or menu item as a click does. */
	public static void select(Widget w) {
		// The event is empty, so handlers see its default fields.
		w.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/** Chooses an entry of the plot's right-click menu. */
	public static void menu(TapePlotBase plot, String text) {
		for (MenuItem item : plot.getMenu().getItems())
			if (item.getText().equals(text)) {
				// The search stops at the first match. If no item has the text, nothing happens.
				select(item); // rebuilds the menu
				return;
			}
	}

	/** The first control of the type below root with the tooltip or button text (any, for null). */
	public static <T extends Control> T find(Composite root, Class<T> type, String name) {
		for (Control c : root.getChildren()) {
			// The search is depth-first, testing each control before its children; a null name
			// matches any control of the type.
			if (type.isInstance(c) && (name == null || name.equals(c.getToolTipText())
					|| c instanceof Button && name.equals(((Button) c).getText())))
				return type.cast(c);
			T t = c instanceof Composite ? find((Composite) c, type, name) : null;
			if (t != null)
				return t;
		}
		// Returns null when nothing below root matches.
		return null;
	}

	/** The text of the field with the tooltip. */
	public static String text(Composite root, String tooltip) {
		// The field must exist: if find returns null, getText throws NullPointerException.
		return find(root, Text.class, tooltip).getText();
	}
}
