package unnamed;

/** A promotion rule of a loyalty system that a session applies to the receipt. */
public class PromotionRule {
}
