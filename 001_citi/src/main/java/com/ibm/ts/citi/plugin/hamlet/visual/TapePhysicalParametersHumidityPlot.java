package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapStatisticalReord;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Humidity map per wrap and LPOS region, drawn like the temperature map from the humidity
 * values of the statistical record.
 */
public class TapePhysicalParametersHumidityPlot extends TapePhysicalParametersTemperaturePlot
{
	public TapePhysicalParametersHumidityPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}

	/** Light blue for the driest band to dark blue for the wettest. */
	public RGB getColor4Humidity(int value)
	{
		int[] sections = TapePhysicalParametersHumidityPanel.sections;
		// The highest band index is sections.length - 2, so share runs from 0 to 1: with 6
		// sections, band 2 gives 0.5. The float cast keeps the division from truncating to 0.
		float share = (float) getBand(sections, value) / (sections.length - 2);
		// HSB colour. Hue stays at 210. Saturation rises from 0.1 to 1 and brightness falls from 1
		// to 0.65 as the band rises.
		return new RGB(210f, 0.1f + 0.9f * share, 1f - 0.35f * share);
	}

	@Override
	RGB getColor(int value)
	{
		return getColor4Humidity(value);
	}

	@Override
	boolean isMeanSelected()
	{
		return ((TapePhysicalParametersHumidityPanel) parent).radioMean.getSelection();
	}

	@Override
	int getValue(WrapStatisticalReord wsr, int third, boolean mean)
	{
		if (third == 0)
			return mean ? wsr.humidityBOTMean : wsr.humidityBOTMax;
		if (third == 1)
			return mean ? wsr.humidityMOTMean : wsr.humidityMOTMax;
		return mean ? wsr.humidityEOTMean : wsr.humidityEOTMax;
	}
}
