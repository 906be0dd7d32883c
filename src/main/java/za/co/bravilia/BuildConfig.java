package za.co.bravilia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
