package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapStatisticalReord;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Tape statistics: per wrap a bar of the write (or read) time in seconds, stacked as transfer,
 * ERP, other ERP and host pause time, and a mark for the series chosen for the top legend, placed
 * on that legend's scale.
 */
public class TapeStatisticPlot extends TapePlotBase
{
	// 0 read/write, 1 ERP, 2 ERP others, 3 host pause, 4 transfer rate, 5 data sets, 6 bytes,
	// 7 temperature, 8 humidity, 9 text on the legend labels
	public PaletteData paletteData = new PaletteData(new RGB[] {
			new RGB(0, 140, 0), new RGB(210, 0, 0), new RGB(230, 120, 0), new RGB(120, 120, 120),
			new RGB(0, 0, 200), new RGB(150, 0, 150), new RGB(0, 120, 120), new RGB(200, 60, 0),
			new RGB(0, 90, 200), new RGB(255, 255, 255) });

	// pixels per unit of the top legend's series
	public double lengthOneMyteSecond, lengthOneDataSetReadOrWritten, lengthOneGbyteReadorWritten,
			lengthOneDegreeTemperature, lengthOnePercentHumidity;

	/**
	 * Indexed like paletteData: 0-3 for the bar parts, 4-8 for the series marks.
	 */
	private Color[] colors = new Color[paletteData.colors.length];

	public TapeStatisticPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
		for (int i = 0; i < colors.length; i++)
			colors[i] = new Color(paletteData.colors[i]);
	}

	// the time base in seconds: the horizontal extent of the plot
	public void setMaxValue(int seconds)
	{
		// One region stands for one second, so fill takes bar lengths in seconds.
		maxRegionCount = seconds;
	}

	@Override
	public void calculateSizes()
	{
		// The base sizes come first. The series scales then spread each panel maximum across the
		// client width.
		super.calculateSizes();
		TapeStatisticPanel panel = (TapeStatisticPanel) parent;
		double width = getClientArea().width;
		lengthOneMyteSecond = width / panel.maxMbyteSecondValue;
		lengthOneDataSetReadOrWritten = width / panel.maxDataSetValue;
		lengthOneGbyteReadorWritten = width / panel.maxGByteValue;
		lengthOneDegreeTemperature = width / panel.maxTemperature;
		lengthOnePercentHumidity = width / panel.maxHumidity;
	}

	// value of the chosen series and its palette index
	double[] getSeriesValue(TapeStatisticPanel panel, WrapStatisticalReord wsr, boolean write)
	{
		// Returns {value, pixels per unit, palette index}. The radios are checked in this order,
		// so the first selected wins.
		long bytes = write ? wsr.writeBytes : wsr.readBytes;
		if (panel.radioShowDataSets.getSelection())
			return new double[] { write ? wsr.writeDataSetCount : wsr.readDataSetCount, lengthOneDataSetReadOrWritten, 5 };
		if (panel.radioShowDataSize.getSelection())
			return new double[] { bytes / (1024.0 * 1024.0 * 1024.0), lengthOneGbyteReadorWritten, 6 };
		if (panel.radioShowTemperature.getSelection())
			return new double[] { wsr.temperatureBOTMax, lengthOneDegreeTemperature, 7 };
		if (panel.radioShowHumidity.getSelection())
			return new double[] { wsr.humidityBOTMax, lengthOnePercentHumidity, 8 };
		// whole MiB per whole second, as the cursor read-out shows it
		long seconds = (write ? wsr.writeTime : wsr.readTime) / 1000;
		return new double[] { seconds == 0 ? 0 : (double) (bytes / (1024 * 1024)) / seconds, lengthOneMyteSecond, 4 };
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		TapeStatisticPanel panel = (TapeStatisticPanel) parent;
		boolean write = panel.radioWriteSpeed.getSelection();
		boolean[] selected = TapePlot.getSelectedWraps(parent);
		WrapStatisticalReord wsr = new WrapStatisticalReord();
		for (int wrap = firstVisibleTrack; wrap < lastVisibleTrack; wrap++)
		{
			if (!parent.tmf.getStatisticalRecord(wrap, wsr) || wsr.wrap >= selected.length || !selected[wsr.wrap]
					|| !(write ? wsr.isWriteDataValid() : wsr.isReadDataValid()))
				continue;
			// Part order matches palette indices 0 to 3.
			int[] parts = write ? new int[] { wsr.writeTime, wsr.writeErpTime, wsr.writeOtherErpTime, wsr.writePause }
					: new int[] { wsr.readTime, wsr.readErpTime, wsr.readOtherErpTime, wsr.readPause };
			// Parts are stacked left to right in seconds. 12,000 ms of transfer and 1,500 ms of
			// ERP give bars 0-12 and 12-13.5.
			double start = 0;
			for (int i = 0; i < parts.length; i++)
			{
				if (parts[i] > 0)
					TapePlot.fill(this, e.gc, colors[i], start, wrap, parts[i] / 1000.0, 1);
				// The offset advances even for parts that were not drawn, with negative times
				// counted as 0.
				start += Math.max(parts[i], 0) / 1000.0;
			}
			double[] series = getSeriesValue(panel, wsr, write);
			// Values of 0 or less get no mark.
			if (series[0] > 0)
			{
				e.gc.setBackground(colors[(int) series[2]]);
				// A 3 px mark centred on the value's pixel. offsetX is not subtracted, since this
				// scale comes from the client width.
				e.gc.fillRectangle((int) (series[0] * series[1]) - 1, (int) (wrap * widthOneTrack - offsetY), 3,
						Math.max(1, (int) widthOneTrack));
			}
		}
	}
}
