package unnamed;

// The premium-features page's controller, injected into it.
public final class PremiumFeatureController {
}
