/*
 * Stand-in for the host application's properties (com.ibm.ts.citi.util): a desktop host, not
 * RAP and not the Eclipse IDE.
 */
package com.ibm.ts.citi.util;

import java.util.HashMap;
import java.util.Map;

public class CitiProperties {

    /** Host properties; the key "debug" turns on panel tracing. */
    public static Map<String, String> properties = new HashMap<String, String>();

    public static boolean isRAP() {
        return false;
    }

    public static boolean isEclipseIDE() {
        return false;
    }

    /** The host's working folder; exports go to its "output" folder. */
    public static String getCitiDir() {
        return System.getProperty("user.dir");
    }
}
