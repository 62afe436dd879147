/*
 * FiscalReportException has texts for the first two codes; any other code shows its constant name.
 */
package unnamed;

/**
 * Why a daily fiscal report failed.
 */
public enum FiscalReportErrorCode {
    FISCAL_REPORT_VERIFY_ERROR, FISCAL_REPORT_CALCULATE_ON_DB_EMPTY, FISCAL_REPORT_PRINT_ERROR
}
