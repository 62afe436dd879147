/*
 * Holds the single mode in which the main view shows an operator.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Mode the main view shows an operator in.
 */
public enum ViewMode {
    CASHIER_FULL
}
