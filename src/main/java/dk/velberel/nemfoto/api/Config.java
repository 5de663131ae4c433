package dk.velberel.nemfoto.api;

/**
 * Where the institution's server is. LauncherActivity passes baseUrl on to the login component, and
 * the app's own requests go to baseUrl + versionUrl, so this one setting points both at a server.
 */
public class Config {
    public static String baseUrl = "http://127.0.0.1:8080";
    public static String versionUrl = "";
    /** Named in the login's "SMS not available" message. */
    public static String customerName = "Velberel";
    /** Whether the login offers NemID. */
    public static boolean hasNemId = true;
}
