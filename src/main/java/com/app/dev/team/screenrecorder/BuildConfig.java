package com.app.dev.team.screenrecorder;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
