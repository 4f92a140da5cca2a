package ch.obrovia.fbcoach;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.obrovia.fbcoach.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "2.11.7";
}
