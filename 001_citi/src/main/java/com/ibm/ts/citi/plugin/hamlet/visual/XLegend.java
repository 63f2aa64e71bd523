/*
 * Draws a horizontal axis legend: a blue rule along the top, a centred description, and black
 * index labels for the visible range of minVisible up to maxVisible. initialize registers the
 * paint listener, so nothing is painted before it is called. updateData then supplies the unit
 * width, pixel offset and range, and triggers a repaint. Label spacing depends on the pixel width
 * per unit.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class XLegend extends Canvas
{
	private double unitLength;
	private String description;
	/**
	 * Pixels subtracted from every label's x position.
	 */
	private double additionalOffset;
	/**
	 * Visible index range; labels are drawn for indices below maxVisible only.
	 */
	private int maxVisible, minVisible;

	public XLegend(Composite c, int style)
	{
		super(c, style);
		description = "";
		unitLength = 0;
		maxVisible = 0;
		minVisible = 0;
		additionalOffset = 0;
	}

	public void initialize(String desc, int maxValue)
	{
		description = desc;
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				String info = new String();
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLUE));
				e.gc.setLineWidth(2);
				e.gc.drawLine(0, 2, getClientArea().width, 2);
				// The font is created on every paint, so each exit path must dispose it.
				Font font = new Font(e.display, "Courier New", 10, SWT.BOLD);
				e.gc.setFont(font);
				info = description;
				Point pt = e.gc.stringExtent(info);
				double xStart = getClientArea().width/2 - pt.x/2;
				e.gc.drawText(info, (int)xStart, getClientArea().height/2);

				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));

				int countVisibleRegions = maxVisible - minVisible;
				// With an empty range only the rule and description are drawn.
				if(countVisibleRegions == 0)
				{
					font.dispose();
					return;
				}
				float fTemp = getClientArea().width;
				info = "0000";
				pt = e.gc.stringExtent(info);
				float entrySize = pt.x;
				// Each label needs room for twice the width of "0000".
				entrySize = entrySize*2;

				fTemp = fTemp/countVisibleRegions;

				int stepCount, i;
				if(unitLength > entrySize)
				{
					stepCount = 1;
					entrySize = fTemp;
				}
				else
				{
					// Number of units per label. With width 400, entrySize 80 and 50 visible
					// units, this is 50/(400/80)+1 = 11.
					stepCount = (int) (countVisibleRegions/(getClientArea().width/entrySize)) + 1;
				}
				if(stepCount < 1)
					stepCount = 1;
				// The first label sits half a step past minVisible.
				i = minVisible + stepCount/2;

				// round step and start label to coarser grid for wide ranges
				if(countVisibleRegions >= 1000)
				{
					stepCount = ((stepCount + 250)/250)*250;
					i = ((i + 250)/250)*250;
				}
				else if(countVisibleRegions >= 250)
				{
					// Rounds up to the next multiple of 25, even when the value already is one: 61
					// becomes 75 and 25 becomes 50.
					stepCount = ((stepCount + 25)/25)*25;
					i = ((i + 25)/25)*25;
				} 
				else if(countVisibleRegions >= 100)
				{
					stepCount = ((stepCount + 10)/10)*10;
					i = ((i + 10)/10)*10;
				}

				for(; i<maxVisible; i+=stepCount)
				{
					info = Integer.toString(i);
					pt = e.gc.stringExtent(info);
					// Centres the label on the middle of unit i.
					double x1 = ((double)i+0.5)*unitLength - pt.x/2 - additionalOffset;
					if(x1 + pt.x > getClientArea().width)
						continue;
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
					e.gc.drawText(info, (int)x1, 5);
				}
				font.dispose();
			}
		});
	}

	/**
	 * Package-visible; the range and geometry take effect on the repaint this requests.
	 */
	void updateData(double unitLength, double additionalOffset, int min, int max)
	{
		this.unitLength = unitLength;
		this.additionalOffset = additionalOffset;
		maxVisible = max;
		minVisible = min;
		redraw();
	}
}
