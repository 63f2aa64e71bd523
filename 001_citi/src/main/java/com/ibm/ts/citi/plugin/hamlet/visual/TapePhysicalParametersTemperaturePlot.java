package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapStatisticalReord;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Temperature map per wrap and LPOS region: the statistical record holds the mean and max of the
 * wrap's BOT, MOT and EOT third, so each region gets the value of its third, mean or max as the
 * panel's radios choose. Values of 0 or less mean no reading and stay blank.
 */
public class TapePhysicalParametersTemperaturePlot extends TapePlotBase
{
	public TapePhysicalParametersTemperaturePlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}

	/** Band i runs from sections[i] to sections[i+1]-1; the last band is open ended. */
	static int getBand(int[] sections, int value)
	{
		// Values below sections[1], even those under sections[0], land in band 0. With {0, 20, 30,
		// 40}, 5 gives band 0 and 35 or 45 gives band 2. The last entry is never compared.
		int band = 0;
		while (band < sections.length - 2 && value >= sections[band + 1])
			band++;
		return band;
	}

	/** Blue for the coldest band to red for the hottest. */
	public RGB getColor4Temperature(int value)
	{
		int[] sections = TapePhysicalParametersTemperaturePanel.sections;
		// HSB hue falls from 240 (blue) to 0 (red). With 6 sections, band 2 gives hue 120.
		return new RGB(240f - 240f * getBand(sections, value) / (sections.length - 2), 0.75f, 1f);
	}

	RGB getColor(int value)
	{
		return getColor4Temperature(value);
	}

	boolean isMeanSelected()
	{
		// The parent must be a TapePhysicalParametersTemperaturePanel. The humidity plot overrides
		// this for its own panel.
		return ((TapePhysicalParametersTemperaturePanel) parent).radioMean.getSelection();
	}

	// BOT, MOT or EOT value (third 0, 1, 2)
	int getValue(WrapStatisticalReord wsr, int third, boolean mean)
	{
		if (third == 0)
			return mean ? wsr.temperatureBOTMean : wsr.temperatureBOTMax;
		if (third == 1)
			return mean ? wsr.temperatureMOTMean : wsr.temperatureMOTMax;
		return mean ? wsr.temperatureEOTMean : wsr.temperatureEOTMax;
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		boolean[] selected = TapePlot.getSelectedWraps(parent);
		boolean mean = isMeanSelected();
		int regions = parent.tmf.getRegionCount();
		// One record is reused and refilled by getStatisticalRecord for every wrap.
		WrapStatisticalReord wsr = new WrapStatisticalReord();
		for (int wrap = firstVisibleTrack; wrap < lastVisibleTrack; wrap++)
		{
			// Rows without a record are skipped. So are rows whose logical wrap is beyond the wrap
			// list or not selected in it.
			if (!parent.tmf.getStatisticalRecord(wrap, wsr) || wsr.wrap >= selected.length || !selected[wsr.wrap])
				continue;
			for (int region = firstVisibleRegion; region < lastVisibleRegion; region++)
			{
				// below 33 % of the regions BOT, below 66 % MOT, the rest EOT, as the panel shows
				int value = getValue(wsr, region < regions * 0.33f ? 0 : region < regions * 0.66f ? 1 : 2, mean);
				if (value > 0)
					TapePlot.fill(this, e.gc, new Color(getColor(value)), region, wrap, 1, 1);
			}
		}
	}
}
