/*
 * This base activity registers a ContextListener at construction so injection runs once a context
 * exists. It creates its component manager lazily on the first i() call, and the listener uses the
 * result.
 */
package app.injection;

import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

public abstract class InjectingActivity extends BaseActivity implements oc.b_2 {
  /**
   * volatile lets the unlocked null check see a fully built manager.
   */
  public volatile lc.a_2 componentManager;
  
  public boolean injected;
  
  public final Object lock;
  
  public InjectingActivity() {
    this.lock = new Object();
    this.injected = false;
    addOnContextAvailableListener(new ContextListener(this));
  }
  
  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return kc.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }
  
  @Override
  public final Object i() {
    // Lazily creates the component manager with double-checked locking.
    if (this.componentManager == null)
      synchronized (this.lock) {
        if (this.componentManager == null) {
          lc.a_2 activityComponentManager = new lc.a_2(this);
          this.componentManager = activityComponentManager;
        } 
      }  
    // Returns the manager's own i() result, not the manager itself.
    return this.componentManager.i();
  }
}
