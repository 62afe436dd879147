/*
 * Totals dialog for the receipt list. isTotalFilter accepts the names of five ReceiptTotals
 * constants and rejects any other id.
 */
package unnamed;

import java.awt.Dimension;

final class ReceiptTotalsDialog extends ListDialog {
    
    ReceiptTotalsDialog (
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
        // id must be non-null; compareTo equal to zero means an exact, case-sensitive match.
        if (id.compareTo (ReceiptTotals.TotalToPay.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.TotalBrutto.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.TotalNetto.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.DepositReturned.name()) == 0) return true;
        if (id.compareTo (ReceiptTotals.DepositSold.name()) == 0) return true;
        return false;
    }
    
}
