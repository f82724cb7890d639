package com.rentevio.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.rentevio.core";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String TEACHER_LIBRARY = "com.rentevio.bdwmzz.teacher";
  public static final int TEACHER_VERSION = 256;
  public static final String STUDENT_LIBRARY = "com.rentevio.bdwmzz.student";
  public static final int STUDENT_VERSION = 260;
}
