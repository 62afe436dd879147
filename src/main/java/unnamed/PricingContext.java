package unnamed;

/** The document a loyalty session prices. */
public class PricingContext {
}
