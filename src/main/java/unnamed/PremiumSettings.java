package unnamed;

// The premium-features page's settings, injected into it.
public final class PremiumSettings {
}
