package unnamed;

// The premium-features page's event tracker, injected into it.
public final class PremiumFeatureTracker {
}
