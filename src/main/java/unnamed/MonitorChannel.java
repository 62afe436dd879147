/*
 * A single-constant enum naming the channel that a monitored operation is recorded under.
 */
package unnamed;

/** What a monitored operation belongs to. */
public enum MonitorChannel {
    CARD_PAYMENT
}
