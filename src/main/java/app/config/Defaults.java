package app.config;

import analytics.Analytics;

public final class Defaults {
  public static final int DEFAULT;

  static {
    DEFAULT = 0;
    Analytics.enabled = true;
  }
}
