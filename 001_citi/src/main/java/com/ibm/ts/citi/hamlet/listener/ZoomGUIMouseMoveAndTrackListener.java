/*
 * Switches the image panel's cursor to a crosshair while the mouse is inside it and back to an
 * arrow when it leaves. While the GUI's mousePressed flag is set, it passes each mouse move
 * position to the GUI's draw method. Each instance creates its own two cursors, and these must be
 * released by calling dispose.
 */
package com.ibm.ts.citi.hamlet.listener;

import com.ibm.ts.citi.plugin.hamlet.visual.ZoomGUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class ZoomGUIMouseMoveAndTrackListener implements MouseMoveListener, MouseTrackListener
{
	private ZoomGUI				gui;

	private Cursor				crossCursor				= new Cursor(Display.getDefault(), SWT.CURSOR_CROSS);
	private Cursor				arrowCursor				= new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);

	public ZoomGUIMouseMoveAndTrackListener(ZoomGUI gui)
	{
		this.gui = gui;
	}

	@Override
	public void mouseEnter(MouseEvent e)
	{
		// Setting a cursor on a disposed widget fails, so this checks that both panels still exist
		// and are not disposed, and ignores any exception still thrown.
		if (gui != null && gui.imagePanel != null && !gui.GetBasePanel().isDisposed() && !gui.imagePanel.isDisposed())
		{
			try 
			{
				gui.imagePanel.setCursor(crossCursor);
			}
			catch (Exception e1) 
			{
			}
		}
	}

	@Override
	public void mouseExit(MouseEvent e)
	{
		gui.imagePanel.setCursor(arrowCursor);
	}

	@Override
	public void mouseHover(MouseEvent e)
	{
	}

	@Override
	public void mouseMove(MouseEvent e)
	{
		// Moves without a pressed button are ignored, so drawing only follows a drag.
		if (gui.mousePressed)
		{
			gui.draw(e.x, e.y);
		}
	}

	public void dispose()
	{
		if (crossCursor != null)
		{
			crossCursor.dispose();
			// Nulling the fields makes a second dispose call do nothing.
			crossCursor = null;
		}
		if (arrowCursor != null)
		{
			arrowCursor.dispose();
			arrowCursor = null;
		}
	}
}
