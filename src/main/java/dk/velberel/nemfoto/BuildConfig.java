package dk.velberel.nemfoto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "dk.velberel.nemfoto.nemborn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nemborn";
  public static final int VERSION_CODE = 507;
  public static final String VERSION_NAME = "1.0.507-db06231";
}
