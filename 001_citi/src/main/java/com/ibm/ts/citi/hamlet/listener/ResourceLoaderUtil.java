/*
 * Loads a text resource packaged in the com.ibm.ts.citi.hamlet bundle and returns its content
 * decoded as UTF-8.
 */
package com.ibm.ts.citi.hamlet.listener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.Platform;

public class ResourceLoaderUtil
{
	/**
	 * Reads a text file of the hamlet bundle, e.g. "scripts/tapeMapPanelUpdate.js".
	 */
	public static String readTextContent(String bundleRelativePath) throws IOException
	{
		// Try-with-resources closes the stream whether reading succeeds or throws.
		try (InputStream in = Platform.getBundle("com.ibm.ts.citi.hamlet").getEntry(bundleRelativePath).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
