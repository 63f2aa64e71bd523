package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * PES map: PES sigma or max per wrap and LPOS region, as the panel's radios choose. Drawn like
 * the tension map, on its colour scale: a PES value is placed by its share of the density's
 * maximum PES value; regions without PES samples stay blank.
 */
public class PESPlot extends TapePhysicalParametersTensionPlot
{
	public PESPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		boolean[] selected = TapePlot.getSelectedWraps(parent);
		// Read once per paint; the radios call redraw when the choice changes.
		boolean sigma = ((PESMapPanel) parent).radioPesSigma.getSelection();
		WrapData wd = new WrapData(parent.tmf.getRegionCount());
		for (int wrap = firstVisibleTrack; wrap < lastVisibleTrack; wrap++)
		{
			// Skips rows without data and logical wraps not selected in the list; the length check
			// keeps the index into selected in range.
			if (!parent.tmf.getWrapData(wrap, wd) || wd.wrap >= selected.length || !selected[wd.wrap])
				continue;
			for (int region = firstVisibleRegion; region < lastVisibleRegion; region++)
				drawRegions(e, wrap, region, sigma ? wd.pesSigma[region] : wd.pesMax[region], 1);
		}
	}

	@Override
	public RGB getColor4Tension(float value)
	{
		// Routes the tension plot's colour lookups to the PES scale of this density.
		return getColor4PES(value, parent.tmf.getMaxPesValue());
	}

	public static RGB getColor4PES(float value, int pesMax)
	{
		// Float division: 50 with pesMax 200 gives a share of 0.25. A pesMax of 0 gives Infinity
		// or NaN, not an exception.
		return getColor4Tension(value / pesMax, pesMax);
	}
}
