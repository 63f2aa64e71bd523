/*
 * Draws a second axis legend whose labels run from near zero up to max, in a settable colour, with
 * the description centred at the top. The constructor registers the paint listener, initialize
 * sets max and the description, and updateData supplies the unit width and pixel offset. Both of
 * these repaint.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class XLegendWritePass extends Canvas
{
	private double unitLength = 0;
	private double additionalOffset = 0;
	private int max;
	private String description;
	Color foreGroundColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN);

	public XLegendWritePass(Composite c, int style)
	{
		super(c, style);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				// Until initialize sets max to at least 1, nothing is painted.
				if(max < 1)
					return;
				String info = new String();
				e.gc.setForeground(foreGroundColor);
				e.gc.setLineWidth(2);
				Font font = new Font(e.display, "Courier New", 10, SWT.BOLD);
				e.gc.setFont(font);
				info = description;
				Point pt = e.gc.stringExtent(info);
				double xStart = getClientArea().width/2 - pt.x/2;
				e.gc.drawText(info, (int)xStart, 2);

				float fTemp = getClientArea().width;
				info = "0000";
				pt = e.gc.stringExtent(info);
				
				float entrySize = pt.x;
				
				entrySize =(float) 1.5* entrySize;

				fTemp = fTemp/max;
				
				int stepCount, i;
				
				if(unitLength > entrySize)
				{
					stepCount = 1;
					entrySize = fTemp;
				}
				else
					stepCount = (int) ((float)max/10);
				

				if(stepCount < 1)
					stepCount = 1;
				// Example with max 500 and step 50: i is 25, then rounding gives a step of 75 and
				// a start of 50, so labels read 50, 125, 200 and so on.
				i = stepCount/2;
				if(i < 1)
					i = 1;

				// round step and start label to coarser grid for wide ranges
				if(max >= 1000)
				{
					stepCount = ((stepCount + 200)/200)*200;
					i = ((i + 200)/200)*200;
				}
				else if(max >= 100)
				{
					stepCount = ((stepCount + 25)/25)*25;
					i = ((i + 25)/25)*25;
				}

				for(; i<max; i+=stepCount)
				{
					info = Integer.toString(i);
					pt = e.gc.stringExtent(info);
					// Unlike XLegend, the label is centred on the start of unit i, not its middle.
					double x1 = ((double)i)*unitLength - pt.x/2 - additionalOffset;
					if(x1 + pt.x > getClientArea().width)
						continue;

					e.gc.drawText(info, (int)x1, getClientArea().height/2);
				}
				font.dispose();
			}
		});
	}

	public void initialize(String desc, int maxValue)
	{
		max = maxValue;
		description = desc;
		redraw();
	}

	public void setColor(Color c)
	{
		// The new colour is used on the next paint; this method does not request a redraw itself.
		foreGroundColor = c;
	}

	void updateData(double unitLength, double additionalOffset)
	{
		this.unitLength = unitLength;
		this.additionalOffset = additionalOffset;
		redraw();
	}
}
