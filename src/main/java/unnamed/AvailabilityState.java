/*
 * The two-valued outcome that BaseFrame.getAvailability returns for an operator's right.
 */
package unnamed;

/**
 * Result of a rights or availability check.
 */
public enum AvailabilityState {
    AVAILABLE, UNAAVAILABLEE
}
