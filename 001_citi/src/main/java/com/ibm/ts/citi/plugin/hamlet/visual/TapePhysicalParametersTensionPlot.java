package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.WrapData;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Heat map of tape tension per wrap and LPOS region; each cell is coloured from the tension mean
 * or maximum, chosen by the panel's radio button.
 */
public class TapePhysicalParametersTensionPlot extends TapePlotBase
{
	public TapePhysicalParametersTensionPlot(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style, maxTrack, maxRegion);
	}
	boolean showZone = true;
	int cylinderCount;
	Rectangle minimumSize = new Rectangle(0, 0, 600, 320);

	void drawRegions(PaintEvent e, int wrap, int region, float value, int length)
	{
		// Cells with zero or negative tension are left unpainted, so the white background shows
		// through.
		if(value <= 0.0f) return; // Tension 0 gilt als nicht benutzt
		
		double x1 = region * lengthOneSector;
		double x2 = (region + length) * lengthOneSector;
		double y1 = widthOneTrack * wrap;
		double y2 = widthOneTrack * (wrap+1);

		// Translate into the visible area
		x1 -= offsetX;
		x2 -= offsetX;
		
		y1 -= offsetY;
		y2 -= offsetY;
	
		// Skip areas that lie completely outside the client area
		if(x1 < 0 && x2 < 0 || x1 > getClientArea().width && x2 > getClientArea().width) return;
		
		// Vertical culling tests y1 plus one track height, so a row partly above the top edge is
		// still drawn.
		if(y1 + widthOneTrack < 0 || y1 > getClientArea().height) return;
		
		double drawLength = x2 - x1;
		
		// Clip the left edge to zero and shorten the width by the part cut off, e.g. x1 = -4,
		// length 10 gives x1 = 0, length 6.
		if(x1 < 0)
		{
			drawLength += x1;
			x1 = 0;
		}
		
		// Clip the right edge to the client width; the width becomes whatever remains from x1.
		if(x2 > getClientArea().width)
		{
			x2  = getClientArea().width;
			drawLength = getClientArea().width - x1;
		}
				
		// Rounds the row height so neighbouring wraps meet without gaps or overlaps despite
		// fractional track widths, and is never less than one pixel.
		int drawHeight = (int) (y2 - y1 + 1);
		if(y1 + drawHeight <= (int) y2) drawHeight +=1;
		if(y1 + drawHeight > (int) y2 + 1) drawHeight -=1;
		if(drawHeight == 0) drawHeight = 1;
		
		// A new Color is created for every painted cell and disposed once the cell is filled.
		Color c = new Color(Display.getDefault(), getColor4Tension(value));  
		e.gc.setBackground(c);
		// One extra pixel of width closes gaps left by truncating fractional sector positions.
		e.gc.fillRectangle((int)x1, (int)y1, (int)drawLength + 1, drawHeight);
		c.dispose();
	}
	
	
	@Override
	protected void drawGraph(PaintEvent e)
	{
		int[] listContents = parent.listWraps.getSelectionIndices();

		e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
		e.gc.fillRectangle(0,0, getClientArea().width,getClientArea().height);
		
		WrapData wd = new WrapData(parent.tmf.getRegionCount());
		// Only wraps that are selected in the parent's wrap list are painted.
		for(int i = firstVisibleTrack;i < lastVisibleTrack;i ++)
		{
			parent.tmf.getWrapData(i, wd);
			boolean detected = false;
			for(int checkLoop = 0;checkLoop < listContents.length;checkLoop ++)
			{
				if(wd.wrap == listContents[checkLoop])
				{
					detected = true;
					break;
				}
			}
			
			if(detected)
			{
				for(int j = firstVisibleRegion;j < lastVisibleRegion;j ++)
				{
					int length = 1;
					int start = j;

					float type;
					// Assumes the parent is a TapePhysicalParametersTensionPanel; another panel
					// type fails this cast.
					if(((TapePhysicalParametersTensionPanel)parent).radioTensionMean.getSelection())
					{
						type = wd.tensionMean[j];
					}
					else
					{
						type = wd.tensionMax[j]; 
					}
					
					drawRegions(e, i, start, type, length);
				}
			}
		}
	}
	
	public RGB getColor4Tension(float value)
	{
		return getColor4Tension(value, parent.tmf.getMaxTensionValue());
	}
	
	/**
	 * Maps a tension value to one of 14 colours by comparing it with the 13 entries of the panel's
	 * sections array before its last one (only the top of the open-ended band, as in the legend),
	 * highest border first; a value equal to a border falls into the lower band. The sections array
	 * must hold at least 14 entries in ascending order. pesMax is not used.
	 */
	public static RGB getColor4Tension(float value, int pesMax)
	{
		float[] borders = Arrays.copyOf(TapePhysicalParametersTensionPanel.sections, TapePhysicalParametersTensionPanel.sections.length - 1);

		RGB rgb;
		
		if(value > borders[borders.length - 1]) rgb = new RGB(139, 0, 0);
		else if(value > borders[borders.length - 2]) rgb = new RGB(220, 20, 60);
		else if(value > borders[borders.length - 3]) rgb = new RGB(255, 0, 0);
		else if(value > borders[borders.length - 4]) rgb = new RGB(255, 69, 0);
		else if(value > borders[borders.length - 5]) rgb = new RGB(233, 150, 122);
		else if(value > borders[borders.length - 6]) rgb = new RGB(250, 128, 114);
		else if(value > borders[borders.length - 7]) rgb = new RGB(255, 160, 122);
		else if(value > borders[borders.length - 8]) rgb = new RGB(128, 128, 0);
		else if(value > borders[borders.length - 9]) rgb = new RGB(184, 134, 11);
		else if(value > borders[borders.length - 10]) rgb = new RGB(218, 165, 32);
		else if(value > borders[borders.length - 11]) rgb = new RGB(255, 165, 0);
		else if(value > borders[borders.length - 12]) rgb = new RGB(255, 215, 0);
		else if(value > borders[borders.length - 13]) rgb = new RGB(240, 230, 140);
		else rgb = new RGB(238, 232, 170);
		
		return rgb;
	}
}
