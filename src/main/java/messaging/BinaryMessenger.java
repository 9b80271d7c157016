package messaging;

// What ContextHolder keeps next to the context: the store its builder makes. Nothing calls a member of it.
public interface BinaryMessenger {
}
