/*
 * Prints the report after asking for cashier authentication, or shows a message when there are no
 * rows. The body and footer printables are both built from this view and the current models of the
 * detail and summary tables. The table printer receives them together with the authenticated
 * cashier.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.table.TableModel;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class PrintListener implements ActionListener
{

    final ReportView owner;

    PrintListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // With no rows nothing is printed and no authentication is asked for.
        if (owner.dataModel.getRowCount() == 0)
        {
            owner.buttonFactory.showMessage("Brak danych do raportu", "Brak danych do raportu.");
            return;
        }

        try
        {
            // The cashier returned here is handed to the table printer with the printout.
            CashierUser cu = owner.buttonFactory.authenticateCashier("Wydruk raportu", 0, false, true, true, true);
            ReportTableModel ma = (ReportTableModel)owner.splitTablePanel.getTable().getModel();
            TableModel mb = owner.splitTablePanel.getSummaryTable().getModel();
            // Body and footer both read the models of the two tables on screen, so the printout
            // matches the current rows and totals.
            ReportPrintBody gs = new ReportPrintBody(owner,ma, mb);
            ReportPrintFooter gsf = new ReportPrintFooter(owner, ma, mb);
            MainApplication.getTablePrinter().print(gs, gsf, false, cu);
            
        }
        catch (ReportPrintException ex)
        {
            owner.buttonFactory.getLogger().log(Level.SEVERE, "Błąd drukowania raportu", ex);
            owner.buttonFactory.showError("Błąd", "Błąd drukowania raportu",ex);
        }
    }
}
