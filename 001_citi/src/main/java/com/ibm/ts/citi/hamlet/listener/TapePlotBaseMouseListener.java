package com.ibm.ts.citi.hamlet.listener;

import com.ibm.ts.citi.plugin.hamlet.visual.TapePlotBase;

import org.eclipse.swt.events.MouseEvent;

/**
 * Under RAP mouse moves are handled by a client script, so a click shows the values under the
 * pointer on the server side.
 */
public class TapePlotBaseMouseListener extends TapePlotBaseMouseMoveAndTrackListener
{
	public TapePlotBaseMouseListener(TapePlotBase plot)
	{
		super(plot);
	}

	@Override
	public void mouseDown(MouseEvent e)
	{
		// A click runs the same position lookup as a pointer move, so the panel shows the values
		// at the clicked point.
		mouseMove(e);
	}
}
