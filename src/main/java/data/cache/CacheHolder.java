/*
 * Holds a context, a provider of CacheListener instances and a HashMap created empty on
 * construction; the map is raw, so its keys and values are unchecked.
 */
package data.cache;

import android.content.Context;

import inject.InstanceProvider;

import java.util.HashMap;

import listener.CacheListener;

public final class CacheHolder {
		public final HashMap cache = new HashMap<>();

		public final Context context;
		public final InstanceProvider<CacheListener> listenerProvider;

		public CacheHolder(Context context, InstanceProvider<CacheListener> listenerProvider) {
				this.context = context;
				this.listenerProvider = listenerProvider;
		}
}
