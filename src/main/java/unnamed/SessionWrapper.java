/*
 * Adds to CardResult one abstract accessor, which each subclass answers with its loyalty session.
 */
package unnamed;

/**
 * A card result that wraps those of several loyalty systems; the PC-Loyalty one among them, or
 * null.
 */
public abstract class SessionWrapper extends CardResult {

    public abstract PcLoyaltySession getPcLoyaltySession();
}
