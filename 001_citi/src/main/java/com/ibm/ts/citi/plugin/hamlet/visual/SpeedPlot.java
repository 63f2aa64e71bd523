package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Speed map: the write or read speed per wrap and LPOS region, as the panel's radios choose.
 * Speed n is entry n-1 of the formatter's speed table (fastest first); 0 means not accessed and
 * stays blank.
 */
public class SpeedPlot extends TapePlotBase
{
	public SpeedPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}

	/** Green for the fastest speed of the table down to red for the slowest. */
	public Color getColor4Speed(int speed)
	{
		String[] table = parent.tmf.getSpeedTable();
		// Without a table 15 speeds are assumed.
		int n = table == null ? 15 : table.length;
		// RGB(hue, saturation, brightness): with 15 speeds, speed 1 gets hue 120 (green) and speed
		// 15 hue 0 (red); indexes above n are clamped to red.
		return new Color(new RGB(Math.max(0f, 120f * (n - speed) / (n - 1)), 1f, 0.9f));
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		boolean[] selected = TapePlot.getSelectedWraps(parent);
		boolean write = ((SpeedMapPanel) parent).radioWriteSpeed.getSelection();
		WrapData wd = new WrapData(parent.tmf.getRegionCount());
		for (int wrap = firstVisibleTrack; wrap < lastVisibleTrack; wrap++)
		{
			// Skips rows without data and logical wraps not selected; the length check keeps the
			// index in range.
			if (!parent.tmf.getWrapData(wrap, wd) || wd.wrap >= selected.length || !selected[wd.wrap])
				continue;
			for (int region = firstVisibleRegion; region < lastVisibleRegion; region++)
			{
				int speed = write ? wd.speed_write[region] : wd.speed_read[region];
				if (speed > 0)
					TapePlot.fill(this, e.gc, getColor4Speed(speed), region, wrap, 1, 1);
			}
		}
	}
}
