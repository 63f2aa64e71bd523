/*
 * An abstract SWT canvas that lays a grid of tracks (rows) by regions (columns) onto pixels, with
 * scrolling offsets and a zoom. initialize must run first: it sets the owning panel, offsets and
 * zoom, and through initComponents it registers the paint listener. Each paint clears the area to
 * white, then calculateSizes recomputes cell sizes and the visible index ranges, then the
 * subclass's drawGraph fills cells, and drawGrid draws lines over them. Subclasses place cells by
 * reading the public geometry fields. Mouse listeners are attached by reflection: a client-side
 * script listener under RAP, or Control's add methods otherwise.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.hamlet.listener.ResourceLoaderUtil;
import com.ibm.ts.citi.hamlet.listener.TapePlotBaseMouseListener;
import com.ibm.ts.citi.hamlet.listener.TapePlotBaseMouseMoveAndTrackListener;
import com.ibm.ts.citi.util.CitiProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.osgi.framework.Bundle;

public abstract  class TapePlotBase  extends Canvas
{
	private static final long serialVersionUID = 719376638303361477L;
	
	/**
	 * Scroll position in pixels of the zoomed plot; every drawn x or y has this subtracted, so
	 * larger offsets move content left or up.
	 */
	public double offsetX;
	public double offsetY;
	
	/**
	 * Pixel height of one track row and pixel width of one region column, recomputed by
	 * calculateSizes on every paint.
	 */
	public double widthOneTrack;
	public double lengthOneSector;
	
	/**
	 * zoomScale is the user zoom, and windowScale is the client area relative to minimumSize;
	 * getScaleX and getScaleY multiply the two.
	 */
	public double zoomScaleX;
	public double zoomScaleY;	
	
	public double windowScaleX;
	public double windowScaleY;
	
	/**
	 * Visible index ranges; subclass loops treat the last value as exclusive, while drawGrid uses
	 * <= so it can draw the closing line.
	 */
	public int firstVisibleRegion;
	public int lastVisibleRegion;
	
	public int firstVisibleTrack;
	public int lastVisibleTrack;
	
	/**
	 * Divisors in calculateSizes; a zero count makes the cell sizes infinite.
	 */
	public int maxTrackCount;
	public int maxRegionCount;
	
	boolean doDraw;
	
	public TapePlotBase(Composite parent, int style, int maxTrack, int maxRegion)
	{
		super(parent, style);
		this.maxTrackCount = maxTrack;
		this.maxRegionCount = maxRegion;
	}

	protected abstract void drawGraph(PaintEvent e);

	/**
	 * <p>Inits the data for this class.</p>
	 * 
	 * @param parent is the panel that contains this plot.
	 * @param offsetX is the absolute horizontal offset of the plot.
	 * @param offsetY is the absolute vertical offset of the plot.
	 * @param scaleX is the absolute horizontal zoom of the plot.
	 * @param scaleY is the absolute vertical zoom of the plot.
	 */
	public void initialize(TapeMapBasePanel parent, double offsetX, double offsetY, double scaleX, double scaleY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		this.zoomScaleX = scaleX;
		this.zoomScaleY = scaleY;
		
		// Stays at 1 until calculateSizes measures the real client area.
		this.windowScaleX = 1.0;
		this.windowScaleY = 1.0;

		this.parent = parent;
		// Registers the paint listener only after parent is set, because drawGrid dereferences
		// parent.
		initComponents();
		this.setVisible(true);

		String[] menu1 = {"Reset Zoom", "Zoom In"};
		zoomGUI = new ZoomGUI(parent, this, menu1, false);

		if(CitiProperties.isRAP())
		{
			addMouseListener(new TapePlotBaseMouseListener(this));
			
			Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.hamlet");
			
			try
			{
				// Under RAP, the mouse-move handling runs as a script in the client instead of as
				// a server listener.
				Class<?> fClientListenerClass = platformBundle.loadClass("org.eclipse.rap.rwt.scripting.ClientListener");
				
				if(fClientListenerClass != null)
				{
					String scriptCode =  ResourceLoaderUtil.readTextContent("scripts/tapePlotBasePanelSetCursor.js"); 
					
					Constructor<?> c = fClientListenerClass.getConstructor(new Class[]{String.class});
			
					addListener(SWT.MouseMove, (Listener) c.newInstance(new Object[]{scriptCode}));
				}
			}
			catch(Exception e)
			{
				// On failure the plot still draws, but has no client-side cursor handling.
				System.err.println("ITDT RAP - TapePlotBasePanel() - dynamic class loading error");
			} 
		}
		else
		{
			try
			{
				// On the desktop, Control's listener methods are looked up reflectively; one
				// listener object is added as both the track listener and the move listener.
				Class c = null;
				c = Class.forName("org.eclipse.swt.widgets.Control");
				
				@SuppressWarnings("rawtypes")
				Class[] paramTrackListener = new Class[1];
				paramTrackListener[0] = MouseTrackListener.class;
				Method mMouseTrackListener = c.getDeclaredMethod("addMouseTrackListener", paramTrackListener);
				mMouseTrackListener.invoke(this, new TapePlotBaseMouseMoveAndTrackListener(this));
				
				paramTrackListener = new Class[1];
				paramTrackListener[0] = MouseMoveListener.class;
				Method mMouseMoveListener = c.getDeclaredMethod("addMouseMoveListener", paramTrackListener);
				mMouseMoveListener.invoke(this, new TapePlotBaseMouseMoveAndTrackListener(this));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void refreshChart()
	{
		this.redraw();
	}
	
	public double getOffsetX()
	{
		return offsetX;
	}
	
	public double getOffsetY()
	{
		return offsetY;
	}
	
	/**
	 * Example: zoom 2 with a client width of 1200 gives windowScaleX 1200/600 = 2, so the
	 * effective scale is 4.
	 */
	public double getScaleX()
	{
		return zoomScaleX * windowScaleX;
	}
	
	public double getScaleY()
	{
		return zoomScaleY * windowScaleY;
	}

	boolean showZone = true;
	public TapeMapBasePanel parent;
	public ZoomGUI zoomGUI;
	/**
	 * Reference plot size at scale 1; calculateSizes reads this field, and a subclass field of the
	 * same name hides it rather than replacing it.
	 */
	Rectangle minimumSize = new Rectangle(0, 0, 600, 250);

	public Composite getParentPanel()
	{
		return parent;
	}
	
	/**
	 * Vertical lines appear only once a region is at least 10 px wide, and horizontal lines once a
	 * track is at least 5 px tall, so small zooms are not covered in lines.
	 */
	protected void drawGrid(PaintEvent e)
	{
		// Wenn ein Sector mindestens 10 Pixel breit ist, wird das Grid ausgegeben
		if(lengthOneSector >= 10)
		{
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			
			double x1 = firstVisibleRegion * lengthOneSector;
			x1 -= offsetX;
			
			// Vertical lines run from the top down to the bottom edge of the last visible track.
			double y1 = widthOneTrack * lastVisibleTrack;
			y1 -= offsetY;
			
			for(int i = firstVisibleRegion;i <= lastVisibleRegion;i ++)
			{
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
				e.gc.drawLine((int)x1, 0, (int)x1, (int)y1);
				x1 += lengthOneSector;
			}			
		}
		if(widthOneTrack >= 5)
		{
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			
			double y1 = widthOneTrack * ((firstVisibleTrack - 0));
			y1 -= offsetY;
			for(int i = firstVisibleTrack;i <= lastVisibleTrack;i++)
			{
				int wrapCountEachDataBand = 0;
				if ( parent.tmf != null ) {
					wrapCountEachDataBand = parent.tmf.getWrapCountEachDataBand();
				}
				// When both formatters exist, tdf's value wins because it is read last.
				if ( parent.tdf != null ) {
					wrapCountEachDataBand = parent.tdf.getWrapCountEachDataBand();
				}
				
				// Band boundaries are drawn blue and 2 px wide; with 12 wraps per band, tracks 0,
				// 12, 24 and so on are highlighted. A count of 0 skips the modulo and its division
				// by zero.
				if(wrapCountEachDataBand > 0 && i % wrapCountEachDataBand == 0)
				{
					e.gc.setLineWidth(2);
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLUE));
				}
				else
				{
					e.gc.setLineWidth(1);
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
				}
				
				y1 = widthOneTrack * (i);
				y1 -= offsetY;
				
				double x2 = lastVisibleRegion * lengthOneSector - offsetX;
				e.gc.drawLine(0, (int)y1, (int)x2, (int)y1);
			}
		}
	}

	public void calculateSizes()
	{
		// Keeps the view at the same relative position across a resize: with offsetX 300, scale 2
		// and width 600, tX is 0.25; if the window doubles, the scale becomes 4 and offsetX
		// becomes 600.
		double tX = offsetX / (getScaleX() * minimumSize.width);
		double tY = offsetY / (getScaleY() * minimumSize.height);
		
		double windowScaleX = (double) getClientArea().width / minimumSize.width;
		double windowScaleY = (double) getClientArea().height / minimumSize.height;

		this.windowScaleX = windowScaleX;
		this.windowScaleY = windowScaleY;
		
		if(offsetX != 0) offsetX = minimumSize.width * getScaleX() * tX;
		if(offsetY != 0) offsetY = minimumSize.height * getScaleY() * tY;
		
		// Example: height 250 with 100 tracks at scale 1 gives 2.5 px per track.
		widthOneTrack = (double)minimumSize.height / (double)maxTrackCount;
		widthOneTrack *= getScaleY();
		
		lengthOneSector = (double)minimumSize.width / (double)maxRegionCount;
		lengthOneSector *= getScaleX();

		firstVisibleRegion = 0;
		lastVisibleRegion = maxRegionCount;
		firstVisibleTrack = 0;
		lastVisibleTrack = maxTrackCount;
		
		// An unzoomed, unscrolled plot shows everything; otherwise only a slice is drawn, with
		// margins for partly visible cells. With lengthOneSector 8, offsetX 80 and width 600,
		// regions 10 to 87 are drawn, clamped to maxRegionCount.
		if((offsetX != 0 || offsetY != 0 || zoomScaleX > 1.0 || zoomScaleY > 1.0))
		{
			firstVisibleRegion = (int) (offsetX / lengthOneSector);
			lastVisibleRegion = firstVisibleRegion + (int) (getClientArea().width / lengthOneSector) + 2;
			if(lastVisibleRegion > maxRegionCount) lastVisibleRegion = maxRegionCount;

			// Tracks start two rows early, and the first track is clamped at 0, so rows partly
			// above the top edge are still drawn.
			firstVisibleTrack = (int) (offsetY / widthOneTrack) - 2;
			lastVisibleTrack = firstVisibleTrack + (int) (getClientArea().height / widthOneTrack) + 3;
			if(firstVisibleTrack < 0) firstVisibleTrack = 0;
			if(lastVisibleTrack > maxTrackCount) lastVisibleTrack = maxTrackCount;
		}
	}
	
	public void paint(PaintEvent e)
	{
		e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
		e.gc.fillRectangle(0,0, getClientArea().width,getClientArea().height);

		// Sizes are recomputed on every paint, so a resize or zoom needs only a redraw.
		calculateSizes();
		drawGraph(e);
		drawGrid(e);
	}
	
	protected void initComponents()
	{
		// A null layout, so any children must be positioned absolutely.
		setLayout(null);
		addPaintListener(new PaintListener()
		{
		    @Override
		    public void paintControl(PaintEvent e)
			{
		    	paint(e);
			}
		});
	}
}
