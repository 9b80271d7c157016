/*
 * Declares one no-argument callback that performs the activity's injection.
 */
package app.injection;

public interface ActivityInjector {
  void injectActivity();
}
