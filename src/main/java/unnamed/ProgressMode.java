/*
 * One constant, PERCENT, passed to ProgressPanel.update with the value.
 */
package unnamed;

/** How a progress panel counts: the value given is a percentage. */
public enum ProgressMode {
    PERCENT
}
