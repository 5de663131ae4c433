/*
 * Shared string constants naming the app type and the platform.
 */
package dk.velberel.nemfoto.utils.Keys;

public class ConfigurationKeys {
    public static final String APP_TYPE = "photo";
    public static final String PLATFORM = "android";
}
