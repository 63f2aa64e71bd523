/*
 * Stand-in for the host application's PluginInformation (com.ibm.ts.citi.util): the root
 * folder of a bundle, with a trailing separator.
 */
package com.ibm.ts.citi.util;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

public class PluginInformation {

    /** The bundle's root folder; without a bundle (no OSGi runtime) the working directory. */
    public static String getAbsolutePath(Bundle bundle) {
        File root = new File(System.getProperty("user.dir"));
        if (bundle != null) {
            try {
                root = FileLocator.getBundleFile(bundle);
            } catch (IOException e) {
                // keep the working directory
            }
        }
        return root.getAbsolutePath() + File.separator;
    }
}
