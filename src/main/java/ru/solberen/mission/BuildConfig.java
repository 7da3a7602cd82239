package ru.solberen.mission;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
