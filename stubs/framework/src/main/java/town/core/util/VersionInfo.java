/*
 * Stand-in for the host application's VersionInfo (town.core.util): the version that a
 * descriptor's header must list as compatible.
 */
package town.core.util;

public class VersionInfo {

    public static String getVersion() {
        return "1.0";
    }
}
