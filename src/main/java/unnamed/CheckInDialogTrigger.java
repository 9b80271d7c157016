package unnamed;

// Shows the daily check-in dialog from the premium-features page, injected into it.
public final class CheckInDialogTrigger {
}
