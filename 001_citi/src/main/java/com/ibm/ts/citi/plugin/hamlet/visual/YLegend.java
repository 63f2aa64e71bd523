/*
 * Paints a tape map's left legend from the scale that updateData hands in: it stores the row
 * height in pixels, the scroll offset and the visible rows, then requests a redraw. The rule and
 * caption are always drawn, but the row labels only when the range is non-empty and the row height
 * is positive. Subclasses change only the label text, by overriding getLabel.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Left legend of a tape map: the caption turned upright beside a blue rule and the row numbers of
 * the visible range, centred on their rows, fewer of them when the rows get too narrow.
 */
public class YLegend extends Canvas
{
	/**
	 * Pixels per row, the scroll offset in pixels, and the visible rows from minVisible up to but
	 * excluding maxVisible.
	 */
	private double unitLength;
	private String description = "";
	private double additionalOffset;
	private int maxVisible, minVisible;

	public YLegend(Composite c, int style)
	{
		super(c, style);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				paint(e.gc);
			}
		});
	}

	public void initialize(String desc)
	{
		description = desc;
		redraw();
	}

	// text shown for a row
	protected String getLabel(int row)
	{
		return Integer.toString(row);
	}

	private void paint(GC gc)
	{
		int width = getClientArea().width;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		gc.setLineWidth(2);
		gc.drawLine(width - 2, 0, width - 2, getClientArea().height);
		Font font = new Font(getDisplay(), "Courier New", 10, SWT.BOLD);
		gc.setFont(font);
		Point pt = gc.stringExtent(description);
		Transform t = new Transform(getDisplay());
		// Rotating by -90 makes the text run upward from the origin, so starting it half its width
		// below mid-height centres it: with height 400 and text width 100 it starts at y 250 and
		// ends at 150.
		t.translate(2, getClientArea().height / 2 + pt.x / 2);
		t.rotate(-90);
		gc.setTransform(t);
		gc.drawText(description, 0, 0, true);
		gc.setTransform(null);
		t.dispose();
		font.dispose();

		if (maxVisible <= minVisible || unitLength <= 0)
			return;
		gc.setFont(null);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		int textHeight = gc.getFontMetrics().getHeight();
		// Labels skip rows so they don't overlap: text 14 px high on 5 px rows gives step
		// ceil(2.8) = 3, so every third row is labelled.
		int step = Math.max(1, (int) Math.ceil(textHeight / unitLength));
		for (int i = minVisible; i < maxVisible; i += step)
		{
			String info = getLabel(i);
			pt = gc.stringExtent(info);
			// Row 10 at 20 px per row, offset 50, label 14 px high: y = 10.5 * 20 - 50 - 7 = 153.
			// Labels cut by either edge are skipped.
			double y = (i + 0.5) * unitLength - additionalOffset - pt.y / 2;
			if (y >= 0 && y + pt.y <= getClientArea().height)
				gc.drawText(info, width - 6 - pt.x, (int) y, true);
		}
	}

	void updateData(double unitLength, double additionalOffset, int minVisible, int maxVisible)
	{
		this.unitLength = unitLength;
		this.additionalOffset = additionalOffset;
		this.minVisible = minVisible;
		this.maxVisible = maxVisible;
		redraw();
	}
}
