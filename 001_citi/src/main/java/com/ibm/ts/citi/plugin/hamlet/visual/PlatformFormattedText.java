package com.ibm.ts.citi.plugin.hamlet.visual;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

import town.dataserver.blobdecoder.FieldFormattingData;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

/**
 * Base class for the platform specific formatted text of the event panels.
 * 
 * - The implementation com.ibm.ts.citi.platform.FormattedText is loaded reflectively
 *   from the com.ibm.ts.citi.rap bundle, or from com.ibm.ts.citi.view if the former is absent,
 *   to avoid build dependencies between these two projects.
 */
public abstract class PlatformFormattedText
{
	// SWT colours of the descriptor's colour codes (FormatterValues.BLACK .. DARK_MAGENTA); -1 has none
	private static final int[] COLORS = { SWT.COLOR_BLACK, SWT.COLOR_RED, SWT.COLOR_BLUE, SWT.COLOR_GREEN, SWT.COLOR_YELLOW,
			SWT.COLOR_GRAY, SWT.COLOR_CYAN, SWT.COLOR_MAGENTA, -1, SWT.COLOR_WHITE, -1, SWT.COLOR_DARK_RED, SWT.COLOR_DARK_BLUE,
			SWT.COLOR_DARK_GREEN, SWT.COLOR_DARK_YELLOW, SWT.COLOR_DARK_GRAY, SWT.COLOR_DARK_MAGENTA };

	/**
	 * Created once and shared; not part of the system colours.
	 */
	private static final Color ORANGE = new Color(255, 128, 0);

	/** Text offset of the current search hit; -1 without one. */
	public int searchPosition = -1;

	/** Shows line numbers in front of the lines. */
	public boolean usingLineNumbers = false;

	abstract public Control getStyledTextObject();

	abstract public void addContextMenu(EventDataZoomHandler handler);

	abstract public void setText(String text);

	abstract public String getText();

	/** The text for an export. */
	abstract public String getHtmlText();

	/** Sets the base formatting; a search highlights on top of it. */
	abstract public void setStyleRanges(HamletStyleRange[] ranges);

	/**
	 * Highlights every hit of the search text, marks hit number index as the current one, sets
	 * searchPosition to it and scrolls it into view. Returns the number of hits.
	 */
	abstract public int setSearchInformation(String text, int index);

	abstract public void scrollToIndex(int index);

	abstract public void setBackground(Color color);

	abstract public void dispose();

	public int setSearchInformation(String text)
	{
		// Marks the first hit as the current one.
		return setSearchInformation(text, 0);
	}

	public int getSearchCount(String text)
	{
		return findHits(text).length;
	}

	/**
	 * Offsets of the literal, non-overlapping hits of the search text, ignoring case, counted as
	 * PanelEventDataFilter.countOccurrence counts them.
	 */
	protected int[] findHits(String text)
	{
		List<Integer> hits = new ArrayList<Integer>();
		// Null or empty text gives no hits; an empty search string would otherwise never advance
		// the loop.
		if (text != null && text.length() > 0)
		{
			String data = getText().toUpperCase();
			String search = text.toUpperCase();
			// Advancing by the search length keeps hits apart: "AA" in "AAA" is found once, at 0.
			for (int position = 0; (position = data.indexOf(search, position)) >= 0; position += search.length())
			{
				hits.add(position);
			}
		}
		int[] offsets = new int[hits.size()];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = hits.get(i);
		}
		return offsets;
	}

	/**
	 * Style ranges of the descriptor's formatting for the current text: sorted, without overlaps
	 * and inside the text.
	 */
	public HamletStyleRange[] buildFormattingInformationFromDescriptor(LinkedList<FieldFormattingData> formattingInfo)
	{
		// Sorts a copy, so the caller's list keeps its order; Collections.sort is stable, so equal
		// starts keep their order.
		List<FieldFormattingData> sorted = new ArrayList<FieldFormattingData>(formattingInfo);
		Collections.sort(sorted, new Comparator<FieldFormattingData>() {
			public int compare(FieldFormattingData a, FieldFormattingData b)
			{
				return Integer.compare(a.getStartOffset(), b.getStartOffset());
			}
		});
		List<HamletStyleRange> ranges = new ArrayList<HamletStyleRange>();
		int length = getText().length();
		int end = 0;
		for (FieldFormattingData ffd : sorted)
		{
			// Overlaps are cut off at the end of the previous range: [0,10) and [5,15) give [0,10)
			// and [10,15).
			int start = Math.max(ffd.getStartOffset(), end);
			// Clipped to the text; a range fully covered or starting past the text ends with stop
			// <= start and is dropped.
			int stop = Math.min(ffd.getStartOffset() + ffd.getLength(), length);
			if (stop <= start)
				continue;
			HamletStyleRange range = new HamletStyleRange();
			range.start = start;
			range.length = stop - start;
			range.foreground = getColor(ffd.getForegroundColor());
			range.background = getColor(ffd.getBackgroundColor());
			int fs = ffd.getFontStyle();
			// FS_NORMAL .. FS_BOLD_CURSIVE have the values of SWT.NORMAL, BOLD, ITALIC, BOLD | ITALIC
			range.fontStyle = fs <= FormatterValues.FS_BOLD_CURSIVE ? fs : fs == FormatterValues.FS_UNDERLINE_BOLD ? SWT.BOLD : SWT.NORMAL;
			// Only underline bold and link are underlined.
			range.underline = fs == FormatterValues.FS_UNDERLINE_BOLD || fs == FormatterValues.FS_LINK;
			if (fs == FormatterValues.FS_LINK)
				range.underlineStyle = SWT.UNDERLINE_LINK;
			ranges.add(range);
			end = stop;
		}
		return ranges.toArray(new HamletStyleRange[0]);
	}

	private static Color getColor(int code)
	{
		if (code == FormatterValues.ORANGE)
			return ORANGE;
		// Codes outside the table and table entries of -1 give null, that is no colour of their
		// own.
		if (code < 0 || code >= COLORS.length || COLORS[code] < 0)
			return null;
		// A system colour belongs to the display and must not be disposed.
		return Display.getDefault().getSystemColor(COLORS[code]);
	}

	/**
	 * Returns null when no bundle is present or when loading or building the class fails.
	 */
	public static PlatformFormattedText createInstance(Composite parent, int style, String model, IEventBroker broker)
	{
		PlatformFormattedText pft = null;
		Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.rap");
		if (platformBundle == null)
		{
			platformBundle = Platform.getBundle("com.ibm.ts.citi.view");
		}
		if (platformBundle != null)
		{
			try
			{
				Class<?> fTextClass = platformBundle.loadClass("com.ibm.ts.citi.platform.FormattedText");
				// The class must have a public constructor taking exactly these four types.
				Constructor<?> c = fTextClass.getConstructor(Composite.class, int.class, String.class, IEventBroker.class);
				pft = (PlatformFormattedText) c.newInstance(parent, style, model, broker);
			}
			catch (Exception e)
			{
				// Unlike the clipboard loader, failures are printed; null is still returned.
				System.err.println("PlatformFormattedText - " + e);
			}
		}
		return pft;
	}
}
