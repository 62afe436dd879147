/*
 * Severity levels for progress messages; ERROR is the only level.
 */
package unnamed;

/**
 * The level of a message reported to a progress.
 */
public enum ReportLevel {
    ERROR
}
