/*
 * Exposes a zero constant; loading this class sets Analytics.enabled to true.
 */
package app.config;

import app.image.Analytics;

public final class Defaults {
  public static final int DEFAULT;

  static {
    DEFAULT = 0;
    Analytics.enabled = true;
  }
}
