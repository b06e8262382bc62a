package com.dranonor.famous.qadri.naats;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
