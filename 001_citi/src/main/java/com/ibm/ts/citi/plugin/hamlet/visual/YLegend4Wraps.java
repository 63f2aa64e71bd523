package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;

import org.eclipse.swt.widgets.Composite;

/**
 * Left legend whose rows are physical wraps, labelled with their logical wrap numbers for the
 * map density (the numbers of the wrap list and the cursor read-out). With fullWraps the rows are
 * labelled as they are numbered.
 */
public class YLegend4Wraps extends YLegend
{
	/**
	 * Fixed for the legend's life, as there is no setter.
	 */
	private int density;
	private boolean fullWraps;

	public YLegend4Wraps(Composite c, int style, int density, boolean fullWraps)
	{
		super(c, style);
		this.density = density;
		this.fullWraps = fullWraps;
	}

	@Override
	protected String getLabel(int row)
	{
		return Integer.toString(fullWraps ? row : TapeMapFormatter.xlatePhysicalWrapToLogical(row, density));
	}
}
