/*
 * The fleet-card loyalty systems that can be switched on.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * The loyalty systems of fuel stations' fleet cards, each switched on in [Loyalty] Systems.
 */
public enum LoyaltySystem {
    UTAFLEET_LOYALTY, DEFAULTFLEET_LOYALTY
}
