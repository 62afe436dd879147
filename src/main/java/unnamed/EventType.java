/*
 * The two moments, START and END, that EventLog.record takes as an event's type.
 */
package unnamed;

/**
 * What happened in an event of the event journal: a start or an end.
 */
public enum EventType {
    START, END
}
