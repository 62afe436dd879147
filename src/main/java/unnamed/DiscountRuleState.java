/*
 * The two steps of an import, reported back through DiscountRuleResult.getState.
 */
package unnamed;

/**
 * How far an imported loyalty rule got: complete, or saved without the external ids of its parts.
 */
public enum DiscountRuleState {
    Completed, InCompleted_WriteExternalId
}
