// Hand-written in place of the BuildConfig Gradle generates for async-storage 1.17.11 (its default settings).
package com.reactnativecommunity.asyncstorage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.reactnativecommunity.asyncstorage";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final Long AsyncStorage_db_size = 6L;
  public static final boolean AsyncStorage_useDedicatedExecutor = false;
  public static final boolean AsyncStorage_useNextStorage = false;
}
