package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Tape filling per wrap and LPOS region: read, written or both during the last mount, and the
 * rest of the area up to the last accessed position as used.
 */
public class TapeUsagePlot extends TapePlotBase
{
	// 0 unspecified, 1 read, 2 write, 3 read/write, 4 used
	private Color[] colors = { new Color(225, 225, 225), new Color(0, 190, 0), new Color(60, 110, 255),
			new Color(160, 60, 200), new Color(255, 225, 120) };

	public TapeUsagePlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}

	public Color getColor4CurrentRegion(int code)
	{
		return colors[code];
	}

	/**
	 * 1 read, 2 written, 3 both. A region not accessed is used (4) when it lies before the last
	 * accessed position in tape order: forward (even) wraps run up the regions, backward ones down.
	 */
	int getRegionCode(WrapData wd, int region)
	{
		// Bit 1 for read, bit 2 for written, so both give 3.
		int code = (wd.speed_read[region] > 0 ? 1 : 0) | (wd.speed_write[region] > 0 ? 2 : 0);
		int lastWrap = parent.tmf.getLastAccessedWrap();
		int lastRegion = parent.tmf.getLastAccessedRegion();
		// Only once anything was accessed. Earlier wraps count as used in full. On the last wrap,
		// even wraps count regions up to lastRegion, odd wraps from lastRegion up: last wrap 3,
		// region 10 marks regions 10 and above.
		if (code == 0 && parent.tmf.getAccessedRegions() > 0 && (wd.wrap < lastWrap
				|| wd.wrap == lastWrap && (lastWrap % 2 == 0 ? region <= lastRegion : region >= lastRegion)))
			code = 4;
		return code;
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		boolean[] selected = TapePlot.getSelectedWraps(parent);
		// Sized by the formatter's region count, which the visible region range must not exceed.
		WrapData wd = new WrapData(parent.tmf.getRegionCount());
		for (int wrap = firstVisibleTrack; wrap < lastVisibleTrack; wrap++)
		{
			if (!parent.tmf.getWrapData(wrap, wd) || wd.wrap >= selected.length || !selected[wd.wrap])
				continue;
			for (int region = firstVisibleRegion; region < lastVisibleRegion; region++)
				TapePlot.fill(this, e.gc, colors[getRegionCode(wd, region)], region, wrap, 1, 1);
		}
	}
}
