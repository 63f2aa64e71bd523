/*
 * Gives the viewer column its text, icons and tooltips for event model elements.
 * EventModelDataResource elements get the dump icon and a tooltip about detaching. EventModelData
 * elements show their event name with a bracketed count, and an icon chosen by analysis result or
 * by whether they have children. Any other element gets null text and image and zero tooltip
 * values. The five images are loaded when the provider is built and freed in dispose.
 */
package com.ibm.ts.citi.hamlet.panels;

import com.ibm.ts.citi.plugin.hamlet.visual.ImgUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class EventModelLabelProvider extends ColumnLabelProvider
{
	private final static String toolTipText = "Use 'Right-Mouse-Button' Context Menu to Detach";

	private Image imageDump = ImgUtil.createImage("/icons/newdump.png");
	private Image imageDescriptor = ImgUtil.createImage("/icons/descriptor.gif");
	private Image imageGroup = ImgUtil.createImage("/icons/descriptor_plus_blue.gif");
	private Image imagePassed = ImgUtil.createImage("/icons/ok_tsk.png");
	private Image imageFailed = ImgUtil.createImage("/icons/error_tsk.gif");

	public EventModelLabelProvider()
	{
	}

	public void dispose()
	{
		if (imageDump != null && !imageDump.isDisposed())
		{
			imageDump.dispose();
		}
		if (imageDescriptor != null && !imageDescriptor.isDisposed())
		{
			imageDescriptor.dispose();
		}
		if (imageGroup != null && !imageGroup.isDisposed())
		{
			imageGroup.dispose();
		}
		if (imagePassed != null && !imagePassed.isDisposed())
		{
			imagePassed.dispose();
		}
		if (imageFailed != null && !imageFailed.isDisposed())
		{
			imageFailed.dispose();
		}
	}

	public String getText(Object element)
	{
		if (element instanceof EventModelData)
		{
			EventModelData epd = (EventModelData)element;

			StringBuffer txt = new StringBuffer(epd.getEventName());

			if (epd.children != null && epd.children.size() > 0)
			{
				// The count is the number of children plus one: three children show "Name [4]". An
				// event with no children shows only its name.
				txt.append(new StringBuilder(" [").append(epd.children.size() + 1).append("]").toString());
			}
			return txt.toString();
		}

		return null;
	}

	public Image getImage(Object element)
	{
		// This test runs before the EventModelData test, so a resource element gets the dump icon
		// even if it also matches the later test.
		if (element instanceof EventModelDataResource)
		{
			return imageDump;
		}

		if (element instanceof EventModelData)
		{
			EventModelData epd = (EventModelData)element;

			// The pattern allows any whitespace and is case sensitive: "Auto Analysis Result :
			// Passed" anywhere in the data gives the passed icon, and any other data gives the
			// failed icon. This check runs before the group check.
			if("ITDT Auto Analysis".equals(epd.getEventName()) && epd.getEventdata() != null)
			{
				String regexPattern = "Auto\\s+Analysis\\s+Result\\s*:\\s*Passed";
				Pattern pattern = Pattern.compile(regexPattern);
				Matcher matcher = pattern.matcher(epd.getEventdata());
				
			    if(matcher.find())
			    {
			    	return imagePassed;
			    }
			    return imageFailed;
			}
			
			if (epd.children != null && epd.children.size() > 0)
			{
				return imageGroup;
			}

			return imageDescriptor;
		}

		return null;
	}

	public String getToolTipText(Object element)
	{
		if (element instanceof EventModelDataResource)
		{
			return toolTipText;
		}
		return null;
	}

	public Point getToolTipShift(Object element)
	{
		if (element instanceof EventModelDataResource)
		{
			// Only resource elements have a tooltip, so only they get an offset from the cursor.
			return new Point(5, 5);
		}
		return new Point(0, 0);
	}

	public int getToolTipDisplayDelayTime(Object element)
	{
		if (element instanceof EventModelDataResource)
		{
			// 100ms
			return 100;
		}

		return 0;
	}

	public int getToolTipTimeDisplayed(Object element)
	{
		if (element instanceof EventModelDataResource)
		{
			// 5sec
			return 5000;
		}

		return 0;
	}

}
