/*
 * Opens the export dialog for the current report, or shows a message when there are no rows.
 * Before it does so, it reads two LocalResources settings, OODir and ExcelTmpPath. Each one counts
 * as configured when it is a non-empty string, and both results are passed to the dialog with the
 * detail and totals models.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class ExportListener implements ActionListener
{

    final ReportView owner;

    ExportListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // An empty detail model stops here with a message, so the dialog never sees an empty
        // report.
        if (owner.dataModel.getRowCount() == 0)
        {
            owner.buttonFactory.showMessage("Brak danych do eksportu", "Brak danych do eksportu.");
            return;
        }
        // Both flags start false, and each setting is read in its own try block, so a failure
        // reading one leaves that flag false without affecting the other.
        boolean ooDirSet = false;
        boolean excelTmpPath = false;
        try
        {
            ooDirSet = MainApplication.getSettingsStore().getValue("LocalResources", "OODir").length() > 0;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            excelTmpPath = MainApplication.getSettingsStore().getValue("LocalResources", "ExcelTmpPath").length() > 0;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The dialog works on the live detail and totals models, so it exports what the tables
        // currently hold.
        ExportDialog expDlg = new ExportDialog(owner.buttonFactory, owner.dataModel, owner.totalsModel, ooDirSet, excelTmpPath);
        owner.buttonFactory.showDialog(expDlg, true);
    }
}
