/*
 * Interface where only getBands must be implemented. Every other method has a default that fits a
 * plain template with no tabs, preview, copy labels or data. getWidth is derived from getOwner, so
 * a template that overrides the owner also changes its width.
 */
package unnamed;

/**
 * A loaded print template, graphic or text: the bands of the printout, and the data its fields
 * and table lines are bound to.
 */
public interface PrintTemplate {

    PrintBand[] getBands();

    /** The names of the tabs of the printout's preview; a template without tabs has none. */
    default String[] getTabNames() {
        return new String[0];
    }

    default boolean supportsPreview() {
        return false;
    }

    /** The number of the kind of report the template prints; 0 for a printout that is no report. */
    default int getReportType() {
        return 0;
    }

    default int getFormatVersion() {
        return 1;
    }

    /** The data of the printout; a template that binds no data has an empty one. */
    default ReportOwner getOwner() {
        // Each call builds a new owner, so state set on one result is not seen by the next call.
        return new ReportOwner(0, 0, new String[0]);
    }

    /** The width of the printout in print units (10 a character of the text printout): its data's. */
    default int getWidth() {
        return getOwner().width;
    }

    /** The labels of the copies printed (e.g. ORYGINAŁ, KOPIA); none by default. */
    default String[] getCopyLabels() {
        return new String[0];
    }

    default boolean isPrintable() {
        return true;
    }

    default int getCopyCount() {
        return 1;
    }
}
