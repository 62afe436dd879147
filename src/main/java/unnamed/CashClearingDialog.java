/*
 * Totals dialog for the cash clearing list. isTotalFilter accepts exactly the names of
 * CashClearingTotals.TotalCashIn and TotalCashOut.
 */
package unnamed;

import java.awt.Dimension;

final class CashClearingDialog extends ListDialog {
    
    CashClearingDialog (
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
        if (id.compareTo (CashClearingTotals.TotalCashIn.name()) == 0) return true;
        if (id.compareTo (CashClearingTotals.TotalCashOut.name()) == 0) return true;
        return false;
    }
    
}
