/*
 * The names match the TotalVat and TotalBrutto columns that FiscalDocsWorker selects.
 */
package unnamed;

/**
 * Total columns of the fiscal document list, by name.
 */
public enum FiscalTotals {
    TotalVat, TotalBrutto
}
