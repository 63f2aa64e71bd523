/*
 * Key listener that changes one control's font height by one point for each Ctrl+plus or
 * Ctrl+minus press. Each step builds a new font from the control's current font data and disposes
 * the font made by the step before; cleanUp frees the last one.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * Zooms the font of an event text: Ctrl + enlarges it, Ctrl - shrinks it.
 */
public class EventDataZoomHandler extends KeyAdapter
{
	private Control control;

	private Font font;

	public EventDataZoomHandler(Control control)
	{
		this.control = control;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if ((e.stateMask & SWT.CTRL) == 0)
			return;
		if (e.character == '+' || e.keyCode == SWT.KEYPAD_ADD)
			zoomIn();
		else if (e.character == '-' || e.keyCode == SWT.KEYPAD_SUBTRACT)
			zoomOut();
	}

	public void zoomIn()
	{
		zoom(1);
	}

	public void zoomOut()
	{
		zoom(-1);
	}

	private void zoom(int step)
	{
		FontData[] fontData = control.getFont().getFontData();
		for (FontData fd : fontData)
		{
			fd.setHeight(Math.max(1, fd.getHeight() + step));
		}
		// The old font is disposed only after the control has been given the new one, so the
		// control never holds a disposed font.
		Font old = font;
		font = new Font(control.getDisplay(), fontData);
		control.setFont(font);
		if (old != null)
			old.dispose();
	}

	/**
	 * Frees the font made by the last zoom.
	 */
	public void cleanUp()
	{
		if (font != null && !font.isDisposed())
			font.dispose();
	}
}
