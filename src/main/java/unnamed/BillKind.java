/*
 * The two kinds of payment a session carries, reported by a session's getBillKind.
 */
package unnamed;

/**
 * What a provider's session pays: a prepaid top-up or a bill.
 */
public enum BillKind {
    st_Prepaid, st_Bill
}
