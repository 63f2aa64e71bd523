package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;

import java.util.Map;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * ERP map: per wrap and LPOS region the ERP flags (bits 31..8) whose check box is ticked, each as
 * a stripe of its own colour, stacked within the cell.
 */
public class ERPPlot extends TapePlotBase
{
	/**
	 * Bit 27 of the ERP flags.
	 */
	static final long FULL_CALIBRATION = 0x08000000L;

	private Color[] colors = new Color[32];

	public ERPPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
		// hues spread round the circle, PERM (bit 31) red, alternate brightness
		for (int bit = 0; bit < 32; bit++)
			colors[bit] = new Color(new RGB(((31 - bit) * 7 % 24) * 15f, 0.75f, bit % 2 == 0 ? 0.95f : 0.75f));
	}

	public Color getERPColor(int flag)
	{
		// flag should be a single bit; with several bits the lowest one picks the colour, and 0
		// gives index 32, which is out of range.
		return colors[Integer.numberOfTrailingZeros(flag)];
	}

	/**
	 * A full calibration flagged in a region that the previous logical wrap flags too is the same
	 * calibration reported again; it is cleared in this wrap.
	 */
	public void cleanupMulipleFullCalibration(WrapData wd, WrapData previousWd)
	{
		// previousWd needs at least as many regions as wd.
		for (int region = 0; region < wd.erpDetail.length; region++)
			if ((wd.erpDetail[region] & previousWd.erpDetail[region] & FULL_CALIBRATION) != 0)
				wd.erpDetail[region] &= ~FULL_CALIBRATION;
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		boolean[] selected = TapePlot.getSelectedWraps(parent);
		long shown = 0;
		for (Object o : ((ERPMapPanel) parent).checkBoxes.entrySet())
		{
			Map.Entry entry = (Map.Entry) o;
			if (((Button) entry.getValue()).getSelection())
				shown |= ((Integer) entry.getKey()) & 0xFFFFFFFFL;
		}
		WrapData wd = new WrapData(parent.tmf.getRegionCount());
		WrapData previousWd = new WrapData(parent.tmf.getRegionCount());
		for (int wrap = firstVisibleTrack; wrap < lastVisibleTrack; wrap++)
		{
			// Rows whose data cannot be read, or whose logical wrap is not selected, are skipped.
			if (!parent.tmf.getWrapData(wrap, wd) || wd.wrap >= selected.length || !selected[wd.wrap])
				continue;
			// Cleared so that on wrap 0, or when the previous wrap cannot be read, nothing is
			// removed.
			previousWd.clear();
			if (wd.wrap > 0)
				parent.tmf.getWrapData(parent.tmf.xlateLogicalToPhysicalWrapTo(wd.wrap - 1), previousWd);
			cleanupMulipleFullCalibration(wd, previousWd);
			for (int region = firstVisibleRegion; region < lastVisibleRegion; region++)
			{
				long flags = wd.erpDetail[region] & shown;
				int count = Long.bitCount(flags);
				for (int k = 0; flags != 0; k++)
				{
					int bit = 63 - Long.numberOfLeadingZeros(flags);
					// The highest bit is drawn first. With 3 flags the stripes start at wrap, wrap
					// + 1/3 and wrap + 2/3, each a third of the row tall.
					TapePlot.fill(this, e.gc, colors[bit], region, wrap + k / (double) count, 1, 1.0 / count);
					flags &= ~(1L << bit);
				}
			}
		}
	}
}
