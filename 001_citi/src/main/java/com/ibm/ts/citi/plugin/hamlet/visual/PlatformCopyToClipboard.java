package com.ibm.ts.citi.plugin.hamlet.visual;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Base class for the platform specific copy to clipboard function.
 * 
 * - The implementation com.ibm.ts.citi.platform.CopyToClipboard is loaded reflectively
 *   from the com.ibm.ts.citi.rap bundle, or from com.ibm.ts.citi.view if the former is absent,
 *   to avoid build dependencies between these two projects.
 */
public abstract class PlatformCopyToClipboard {

	abstract public void copyTextToClipboard(String text);

	/**
	 * Returns null when no bundle is present or when loading or building the class fails.
	 */
	public static PlatformCopyToClipboard createInstance() {

		PlatformCopyToClipboard pcc = null;
		// The rap bundle is preferred; the view bundle is the fallback.
		Bundle rapBundle = Platform.getBundle("com.ibm.ts.citi.rap");
		if (rapBundle == null) {
			rapBundle = Platform.getBundle("com.ibm.ts.citi.view");
		}
		if (rapBundle != null) {
			try {
				// The class needs a public no-argument constructor. Every failure is swallowed, so
				// callers must check for null.
				Class<?> cClass = rapBundle.loadClass("com.ibm.ts.citi.platform.CopyToClipboard");
				Constructor<?> c = cClass.getConstructor();
				pcc = (PlatformCopyToClipboard) c.newInstance();
			} catch (Exception e) {
				// nothing to do
			}
		}

		return pcc;
	}
}
