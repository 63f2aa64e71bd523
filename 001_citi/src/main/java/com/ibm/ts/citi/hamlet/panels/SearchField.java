package com.ibm.ts.citi.hamlet.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Search text of the event panels with a search and a cancel icon; the cancel icon sends a
 * DefaultSelection event with the detail SWT.ICON_CANCEL.
 */
public class SearchField extends Text
{
	public SearchField(Composite parent, int style)
	{
		// The search style bits are always added to whatever style the caller passes.
		super(parent, style | SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
	}

	/**
	 * Shows the search text in red when the search finds nothing.
	 */
	public void isSearchValid(boolean valid)
	{
		// null restores the default foreground.
		setForeground(valid ? null : getDisplay().getSystemColor(SWT.COLOR_RED));
	}

	/**
	 * SWT rejects widget subclasses unless checkSubclass is overridden; the empty body allows it.
	 */
	@Override
	protected void checkSubclass()
	{
		// Text is extended here on purpose
	}
}
