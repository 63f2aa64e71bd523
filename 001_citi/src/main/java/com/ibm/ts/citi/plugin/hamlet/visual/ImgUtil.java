package com.ibm.ts.citi.plugin.hamlet.visual;

import java.io.InputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImgUtil
{
	/**
	 * Loads an image of the hamlet bundle, e.g. "/icons/arrow_down.png". Returns null when the
	 * bundle or the image is missing; the caller disposes the image.
	 */
	public static Image createImage(String path)
	{
		// A missing bundle or entry fails inside the try as well, so it also ends in null.
		try (InputStream in = Platform.getBundle("com.ibm.ts.citi.hamlet").getEntry(path).openStream())
		{
			return new Image(Display.getDefault(), in);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
