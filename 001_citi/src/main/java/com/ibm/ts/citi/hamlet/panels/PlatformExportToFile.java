package com.ibm.ts.citi.hamlet.panels;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Base class for the platform specific export function.
 * 
 * - The implementation com.ibm.ts.citi.platform.ExportToFile is loaded reflectively
 *   from the com.ibm.ts.citi.rap bundle, or from com.ibm.ts.citi.view if the former is absent,
 *   to avoid build dependencies between these two projects.
 */
public abstract class PlatformExportToFile {

	abstract public void saveAsFunction(String Folder, String fileName, String DialogCaption, String suffix, String Text);
	
	/**
	 * Returns null when no bundle is present or when loading or building the class fails. Any
	 * exception is swallowed.
	 */
	public static PlatformExportToFile createInstance() {
		
		PlatformExportToFile pef = null;
		Bundle rapBundle = Platform.getBundle("com.ibm.ts.citi.rap");
		if (rapBundle == null) {
			rapBundle = Platform.getBundle("com.ibm.ts.citi.view");
		}
		if (rapBundle != null) {
			try {
 				Class<?> exportToFileClass = rapBundle.loadClass("com.ibm.ts.citi.platform.ExportToFile");
				if (exportToFileClass != null) {
					Constructor<?> c = exportToFileClass.getConstructor();
					pef = (PlatformExportToFile) c.newInstance();
				}
			} catch (Exception e) {
			   // nothing to do	
			}
			
		}
		
		return pef;
	}

}
