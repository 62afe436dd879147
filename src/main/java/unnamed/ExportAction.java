/*
 * Button action of the receipt list that exports the rows of the list's table model to a
 * spreadsheet. It picks Excel when LocalResources/ExcelTmpPath is set and OpenOffice when only
 * LocalResources/OODir is set. With neither, it warns the user and exports nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The export button of the receipt list window: the documents of the list to an Excel workbook
 * in the directory of the program parameter LocalResources / ExcelTmpPath, or to an OpenOffice
 * spreadsheet in LocalResources / OODir; without either it is refused.
 */
class ExportAction extends AbstractAction {

    final ReceiptWorker worker;
    final SessionContext session;

    ExportAction(ReceiptWorker worker, SessionContext session) {
        super("Eksport");
        this.worker = worker;
        this.session = session;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainAppFrame frame = AppConfig.getMainFrame();
        ReportTableModel rows = worker.getWindow().getPanel().getModel();
        try {
            // The Excel setting is checked first, so it wins when both directories are set. An
            // empty DefaultTableModel is passed as the summary table.
            if (!MainApplication.getSettingsStore().getValueOrDefault("LocalResources", "ExcelTmpPath", "").isEmpty()) {
                ReportExporter.exportToExcel(frame, rows, new DefaultTableModel());
            } else if (!MainApplication.getSettingsStore().getValueOrDefault("LocalResources", "OODir", "").isEmpty()) {
                ReportExporter.exportToOpenOffice(frame, rows, new DefaultTableModel());
            } else {
                frame.showWarning("Eksport", "Nie ustawiono katalogu eksportu (LocalResources: ExcelTmpPath lub OODir).");
                return;
            }
            // Reports the row count only after an export that threw no ExportException.
            frame.showInfo("Eksport", "Wyeksportowano " + rows.getRowCount() + " dokumentów.");
        } catch (ExportException ex) {
            frame.showError("Eksport", ex.getMessage(), ex);
        }
    }
}
