package com.ibm.ts.citi.plugin.hamlet.visual;

import org.eclipse.swt.custom.StyleRange;

/**
 * Style range of a PlatformFormattedText, built from the descriptor's formatting information.
 */
public class HamletStyleRange extends StyleRange
{
}
