/*
 * Holds the single area, PAYMENT, that EventLog.record takes as an event's category.
 */
package unnamed;

/**
 * The area of an event of the event journal.
 */
public enum EventCategory {
    PAYMENT
}
