package py.com.voltrider.pasajero;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "py.com.voltrider.pasajero";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0-demo";
  public static final String DEFAULT_SERVER = "https://server.example";
}
