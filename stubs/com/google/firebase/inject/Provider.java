// Stand-in for Firebase components' Provider, which no registry here serves.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
