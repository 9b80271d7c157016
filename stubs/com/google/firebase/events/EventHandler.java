// Stand-in for Firebase components' EventHandler, which no registry here serves.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
