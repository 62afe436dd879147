/*
 * Holds a single constant, so open is the only period state expressible here.
 */
package unnamed;

/**
 * State of a stock period.
 */
public enum PeriodState {
    PERIOD_OPEN
}
