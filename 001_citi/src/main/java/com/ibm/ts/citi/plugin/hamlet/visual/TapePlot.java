package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TrackData;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Tape map of C1 errors per track and LPOS region. A cell gets the colour of the first
 * classification threshold its count does not exceed; regions neither read nor written stay blank.
 */
public class TapePlot extends TapePlotBase
{
	/**
	 * Thresholds are tested in array order, so they must ascend for the first match to be the
	 * right class.
	 */
	public int[] currentClassication;

	// 0 is the background, 1.. one colour per classification threshold, dark ones from 6 on
	public PaletteData paletteData = new PaletteData(new RGB[] {
			new RGB(255, 255, 255), new RGB(200, 240, 200), new RGB(120, 210, 120), new RGB(230, 240, 100),
			new RGB(255, 210, 80), new RGB(255, 160, 60), new RGB(230, 90, 30), new RGB(200, 20, 20),
			new RGB(140, 0, 0), new RGB(110, 0, 130), new RGB(0, 0, 0) });

	/**
	 * One Color per palette entry, created once in the constructor and shared by every paint.
	 */
	private Color[] colors = new Color[paletteData.colors.length];

	public TapePlot(Composite parent, int style, int maxTrack, int maxRegion, int[] classification)
	{
		super(parent, style, maxTrack, maxRegion);
		// Cloned, so later changes to the caller's array do not reach the plot.
		currentClassication = classification.clone();
		for (int i = 0; i < colors.length; i++)
			colors[i] = new Color(paletteData.colors[i]);
	}

	// index of the first threshold the count does not exceed; larger counts fall into the last class
	int getClassification(int value)
	{
		for (int i = 0; i < currentClassication.length; i++)
			if (value <= currentClassication[i])
				return i;
		// With no thresholds this returns -1, and drawGraph's +1 then picks the background.
		return currentClassication.length - 1;
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		boolean[] selected = getSelectedWraps(parent);
		boolean corrected = ((TapeMapPanel) parent).radioC1Corrected.getSelection();
		// Sized for the maximum region count, so any visible region index fits.
		TrackData ptd = new TrackData(TapeMapFormatter.MAX_LPOS_REGIONS);
		for (int track = firstVisibleTrack; track < lastVisibleTrack; track++)
		{
			if (!parent.tmf.getTrackData(track, ptd) || ptd.wrap >= selected.length || !selected[ptd.wrap])
				continue;
			for (int region = firstVisibleRegion; region < lastVisibleRegion; region++)
			{
				int value = corrected ? ptd.c1_corr[region] : ptd.c1_uncorr[region];
				// Negative counts stay blank, as do regions with no read or write speed.
				if (value >= 0 && (ptd.speed_read[region] > 0 || ptd.speed_write[region] > 0))
					fill(this, e.gc, colors[getClassification(value) + 1], region, track, 1, 1);
			}
		}
	}

	// selection of the panel's wrap list, indexed by logical wrap
	static boolean[] getSelectedWraps(TapeMapBasePanel panel)
	{
		// Sized by the list's item count. Wraps at or beyond it are skipped by every caller.
		boolean[] selected = new boolean[panel.listWraps.getItemCount()];
		for (int i : panel.listWraps.getSelectionIndices())
			selected[i] = true;
		return selected;
	}

	// fills an area given in regions and rows of the plot
	static void fill(TapePlotBase plot, GC gc, Color c, double region, double row, double length, double height)
	{
		// Start and end are truncated separately, so neighbouring cells share an edge without
		// gaps. With 2.5 px per region and no offset, region 3 spans x 7 to 10.
		int x1 = (int) (region * plot.lengthOneSector - plot.offsetX);
		int y1 = (int) (row * plot.widthOneTrack - plot.offsetY);
		int x2 = (int) ((region + length) * plot.lengthOneSector - plot.offsetX);
		int y2 = (int) ((row + height) * plot.widthOneTrack - plot.offsetY);
		gc.setBackground(c);
		// At least one pixel, so cells narrower than a pixel stay visible when zoomed out.
		gc.fillRectangle(x1, y1, Math.max(1, x2 - x1), Math.max(1, y2 - y1));
	}
}
