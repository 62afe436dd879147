/*
 * Totals dialog for the fiscal list. isTotalFilter accepts exactly the names of
 * FiscalTotals.TotalVat and TotalBrutto.
 */
package unnamed;

import java.awt.Dimension;

final class FiscalTotalsDialog extends ListDialog {
    
    FiscalTotalsDialog (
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
        // id must be non-null; compareTo equal to zero is an exact, case-sensitive match.
        if (id.compareTo (FiscalTotals.TotalVat.name()) == 0) return true;
        if (id.compareTo (FiscalTotals.TotalBrutto.name()) == 0) return true;
        return false;
    }
    
}
