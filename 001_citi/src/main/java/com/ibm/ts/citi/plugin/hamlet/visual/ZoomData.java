package com.ibm.ts.citi.plugin.hamlet.visual;

/**
 * One entry of the zoom stack of TapeMapBasePanel: offsets and zoom scales of a view. The type is
 * always 0 and not kept.
 */
public class ZoomData
{
	private double offsetX, offsetY, scaleX, scaleY;

	/**
	 * type is ignored, and with no setters an entry never changes after construction.
	 */
	public ZoomData(int type, double offsetX, double offsetY, double scaleX, double scaleY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public double getOffsetX() { return offsetX; }
	public double getOffsetY() { return offsetY; }
	public double getScaleX() { return scaleX; }
	public double getScaleY() { return scaleY; }
}
