package br.com.mibevel.store;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.root.mrcat.Activities";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MrCatProduction";
  public static final String FLAVOR_service = "Production";
  public static final String FLAVOR_store = "MrCat";
  public static final int VERSION_CODE = 417134;
  public static final String VERSION_NAME = "9.2.0";
}
