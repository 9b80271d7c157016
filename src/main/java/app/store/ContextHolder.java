/*
 * Pairs a Context with a ComponentBuilder; the builder is kept in a BinaryMessenger-typed field,
 * so ComponentBuilder must implement it.
 */
package app.store;

import android.content.Context;

import builder.ComponentBuilder;
import messaging.BinaryMessenger;

public final class ContextHolder {
  public final Context context;
  
  public final BinaryMessenger store;
  
  public ContextHolder(Context context, ComponentBuilder builder) {
    this.context = context;
    this.store = builder;
  }
}
