package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeDirectoryFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Bar per wrap of the data sets from the tape directory, with threshold and average lines and,
 * when the panel's "Show Write Pass" is checked, the write passes per wrap as a curve.
 */
public class TapeDirectoryPlot extends TapePlotBase
{
	// pixels per write pass; the write pass curve and its legend are not zoomed
	public double lengthOneWritePass;

	public TapeDirectoryPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}

	@Override
	public void calculateSizes()
	{
		super.calculateSizes();
		// Width 800 and at most 40 write passes give 20 pixels per pass; with no passes the
		// previous value stays.
		if (parent != null && parent.tdf.getMaxWritePass() > 0)
			lengthOneWritePass = (double) getClientArea().width / parent.tdf.getMaxWritePass();
	}

	@Override
	protected void drawGraph(PaintEvent e)
	{
		TapeDirectoryFormatter tdf = parent.tdf;
		boolean showWritePass = ((TapeDirectoryPanel) parent).buttonShowWritePass.getSelection();
		int lastX = -1, lastY = -1;

		// the wrap list holds the wraps of the formatter's arrays
		for (int row = firstVisibleTrack; row < lastVisibleTrack; row++)
		{
			// Rows are mapped to the index used by the formatter's arrays and the wrap list.
			int wrap = tdf.xlateWrap(row);
			if (!parent.listWraps.isSelected(wrap))
			{
				// Breaks the write pass curve, so it does not join across unselected wraps.
				lastX = -1;
				continue;
			}
			int y = (int) (row * widthOneTrack - offsetY);
			// At least one pixel; taken as next row's top minus this top, so rounded bars leave no
			// gaps.
			int height = Math.max(1, (int) ((row + 1) * widthOneTrack - offsetY) - y);
			e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_CYAN));
			// Starts at -offsetX, so the bar scrolls with the map.
			e.gc.fillRectangle((int) -offsetX, y, (int) (tdf.getWrapData()[wrap] * lengthOneSector), height);

			if (showWritePass)
			{
				// Not shifted by offsetX: the curve does not scroll or zoom.
				int x = (int) (tdf.getWritePassData()[wrap] * lengthOneWritePass);
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				e.gc.setLineWidth(2);
				if (lastX >= 0)
					e.gc.drawLine(lastX, lastY, x, y + height / 2);
				lastX = x;
				lastY = y + height / 2;
			}
		}

		// three pixels wide, so the grid drawn afterwards does not hide them
		e.gc.setLineWidth(3);
		drawVerticalLine(e, tdf.getThreshold(), SWT.COLOR_RED);
		drawVerticalLine(e, tdf.getAverage(), SWT.COLOR_DARK_YELLOW);
		e.gc.setLineWidth(1);
	}

	private void drawVerticalLine(PaintEvent e, int dataSets, int color)
	{
		// Data sets to pixels, shifted like the bars.
		int x = (int) (dataSets * lengthOneSector - offsetX);
		e.gc.setForeground(e.display.getSystemColor(color));
		e.gc.drawLine(x, 0, x, getClientArea().height);
	}
}
