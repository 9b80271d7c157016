/*
 * On the first context-available callback, this marks the activity as injected and asks its
 * component object to inject it; later callbacks do nothing.
 */
package app.injection;

import android.content.Context;

import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity;

public final class ContextListener implements d.b_2 {
  public final InjectingActivity activity;
  
  public ContextListener(InjectingActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void a(Context context) {
    InjectingActivity injectingActivity = this.activity;
    // Inject only once, on the first context callback.
    if (!injectingActivity.injected) {
      injectingActivity.injected = true;
      // i() creates the component manager on first use; the cast needs its result to implement
      // ActivityInjector.
      ActivityInjector activityInjector = (ActivityInjector)injectingActivity.i();
      // This cast throws ClassCastException if the activity is not a MainActivity.
      MainActivity mainActivity = (MainActivity)injectingActivity;
      activityInjector.injectActivity();
    }
  }
}
