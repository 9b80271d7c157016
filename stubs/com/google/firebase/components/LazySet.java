// Stand-in for Firebase components' LazySet, which no registry here serves: providers wait until the set is first read.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LazySet {
    public volatile Set<Object> values = null;
    public final Set<Provider<?>> providers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public synchronized Set<Object> get() {
        if (values == null) {
            Set<Object> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
            for (Provider<?> provider : providers) {
                set.add(provider.get());
            }
            providers.clear();
            values = set;
        }
        return Collections.unmodifiableSet(values);
    }
}
