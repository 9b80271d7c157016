package builder;

import messaging.BinaryMessenger;

// The builder handed to ContextHolder, kept there as its store.
public class ComponentBuilder implements BinaryMessenger {
}
