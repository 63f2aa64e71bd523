package com.ibm.ts.citi.hamlet.listener;

import com.ibm.ts.citi.plugin.hamlet.visual.TapePlotBase;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;

/**
 * Turns the pointer position on a plot into region, row and LPOS and hands them to the panel's
 * showCursorPos; outside the data, and when the pointer leaves the plot, all three are -1.
 */
public class TapePlotBaseMouseMoveAndTrackListener extends MouseAdapter implements MouseMoveListener, MouseTrackListener
{
	private TapePlotBase plot;

	public TapePlotBaseMouseMoveAndTrackListener(TapePlotBase plot)
	{
		this.plot = plot;
	}

	@Override
	public void mouseMove(MouseEvent e)
	{
		double x = (e.x + plot.offsetX) / plot.lengthOneSector;
		int region = (int) x;
		int row = (int) ((e.y + plot.offsetY) / plot.widthOneTrack);
		// x and the y sum are tested before the int cast, because the cast truncates toward zero.
		// For example, x -0.5 gives region 0, which would pass as a valid region.
		if (x < 0 || region >= plot.maxRegionCount || e.y + plot.offsetY < 0 || row >= plot.maxTrackCount)
		{
			// Both are reset together, so a pointer outside the data never shows a region without
			// a row.
			region = row = -1;
		}
		int lpos = -1;
		// LPOS grows linearly from LPOS3 at the start of region 0
		if (region >= 0 && plot.parent.tmf != null)
			lpos = plot.parent.tmf.getLpos3() + (int) (x * plot.parent.tmf.getLposEachRegion());
		plot.parent.showCursorPos(region, row, lpos);
	}

	@Override
	public void mouseEnter(MouseEvent e)
	{
	}

	@Override
	public void mouseExit(MouseEvent e)
	{
		// Leaving the plot clears the shown position.
		plot.parent.showCursorPos(-1, -1, -1);
	}

	@Override
	public void mouseHover(MouseEvent e)
	{
	}
}
