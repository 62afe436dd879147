/*
 * Plain constants with no fields or methods. Ordinals follow the order of declaration, so
 * inserting a constant shifts the ordinal of every constant after it.
 */
package unnamed;

/**
 * The steps of an export, one for each kind of document sent.
 */
public enum ExportStep {
    StoreDocuments, Receipt, Deleted_Receipt, Invoice, PayIn, PayOut, ShiftStart, ShiftStop, Refund,
    Formula, Formula_Correction, RefundInvoice, RecepitExternalRelease, ExternalRelease, DomesticRelease,
    VignetteDocument, SafeOpen, SafeClose, SafePayIn, SafePayOut, SafeAccpetation, SafeRelease, SafeInventory,
    CashierClearing, FiscalReport, RcpEvent, StanStacji
}
