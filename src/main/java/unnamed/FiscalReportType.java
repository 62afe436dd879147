/*
 * The two values are passed to FiscalPrinter.printPeriodicReport to choose full or short output.
 */
package unnamed;

/**
 * Form of the periodic fiscal report.
 */
public enum FiscalReportType {
    FULL, SHORT
}
