package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.hamlet.listener.ZoomGUIMouseMoveAndTrackListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rubber-band zoom on a plot: dragging with the left button selects a rectangle, releasing it sends
 * "Mouse Released" to the parent; the right-click menu sends the chosen entry. Both go to
 * parent.handleEvent with data = this and text = the very String given (the parent compares with ==).
 */
public class ZoomGUI
{
	public Canvas imagePanel;
	public boolean mousePressed;

	private Listener parent;
	private Menu menu;
	private int startX, startY, endX, endY;
	private Rectangle selected = new Rectangle(0, 0, 0, 0);

	/**
	 * popUpMenu must not be null. Its entries become the menu in their given order.
	 */
	public ZoomGUI(Listener parent, Canvas basePanel, String[] popUpMenu, boolean flag)
	{
		this.parent = parent;
		imagePanel = basePanel;
		menu = new Menu(basePanel);
		basePanel.setMenu(menu);
		setPopUpMenu(popUpMenu);

		final ZoomGUIMouseMoveAndTrackListener listener = new ZoomGUIMouseMoveAndTrackListener(this);
		basePanel.addMouseTrackListener(listener);
		basePanel.addMouseMoveListener(listener);
		basePanel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e)
			{
				// The move and track listener is released together with the panel.
				listener.dispose();
			}
		});
		basePanel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e)
			{
				// Only the left button starts a band, so a right click just opens the menu.
				if (e.button != 1) return;
				mousePressed = true;
				// Start and end coincide, so the band is empty until the mouse moves.
				startX = endX = e.x;
				startY = endY = e.y;
			}

			public void mouseUp(MouseEvent e)
			{
				// Ignores releases without a preceding left press.
				if (!mousePressed) return;
				mousePressed = false;
				// mousePressed is cleared first, so the redraw from draw erases the band. The
				// release point still becomes the end corner.
				draw(e.x, e.y);
				selected = getBand();
				// Fired last, so the parent can read the new rectangle through
				// getSelectedRectangle.
				fire("Mouse Released");
			}
		});
		// the band is drawn over the plot after its own paint listener
		basePanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				if (mousePressed)
				{
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
					e.gc.setLineStyle(SWT.LINE_DOT);
					Rectangle r = getBand();
					e.gc.drawRectangle(r);
					e.gc.setLineStyle(SWT.LINE_SOLID);
				}
			}
		});
	}

	private Rectangle getBand()
	{
		// Normalised for drags up or left. Start (50,40) and end (20,60) give x 20, y 40, width
		// 30, height 20.
		return new Rectangle(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY));
	}

	private void fire(String text)
	{
		Event ev = new Event();
		ev.widget = imagePanel;
		ev.data = this;
		ev.text = text;
		parent.handleEvent(ev);
	}

	public Canvas GetBasePanel()
	{
		return imagePanel;
	}

	public void setPopUpMenu(String[] items)
	{
		// Old items are disposed first, so each call replaces the menu rather than extending it.
		for (MenuItem item : menu.getItems())
			item.dispose();
		for (final String text : items)
		{
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(text);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					// Sends the same String instance that was passed in, which is what the
					// parent's == comparison relies on.
					fire(text);
				}
			});
		}
	}

	// the last rectangle selected by dragging, in plot coordinates
	public Rectangle getSelectedRectangle()
	{
		return selected;
	}

	/**
	 * Moves the free corner and repaints. The band shows only while mousePressed is set.
	 */
	public void draw(int x, int y)
	{
		endX = x;
		endY = y;
		imagePanel.redraw();
	}
}
