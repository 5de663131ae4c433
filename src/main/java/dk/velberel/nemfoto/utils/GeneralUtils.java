/*
 * Small text helpers: initials from a name via the login component's StringHelper, and a
 * minutes:seconds string for a length in milliseconds.
 */
package dk.velberel.nemfoto.utils;

import java.util.Locale;

import dk.velberel.commonmodules.logincomponent.utils.helpers.StringHelper;

public class GeneralUtils {

    public static String Initials(String name) {
        return StringHelper.Companion.getInitials(name);
    }

    /** "m:ss" for a length in milliseconds, e.g. 83000 gives "1:23". */
    public static String getTimeFormatedStringFromMillisecondInt(int millis) {
        // Integer division drops leftover milliseconds, so 83999 still gives 1:23.
        int seconds = millis / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
