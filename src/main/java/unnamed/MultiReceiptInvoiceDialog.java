/*
 * Totals dialog for the multi-receipt invoice list. isTotalFilter accepts the names of five
 * ReceiptTotals constants and rejects any other id.
 */
package unnamed;

import java.awt.Dimension;

final class MultiReceiptInvoiceDialog extends ListDialog {
    
    MultiReceiptInvoiceDialog(
        ButtonFactory bf,
        SettingsFile rc,
        AppLogger l, 
        String source,
        Dimension csd
    ) {
        super (bf, rc, l, source, csd);
    }

    @Override
    public boolean isTotalFilter (String id) {
        // These are the same five names that ReceiptTotalsDialog and NewDocDialog accept. id must
        // be non-null, and matching is exact and case-sensitive.
        if (id.compareTo (ReceiptTotals.TotalToPay.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.TotalBrutto.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.TotalNetto.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.DepositReturned.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.DepositSold.name()) == 0) return true;
        return false;
    }
    
}
