/*
 * Exports a report table to OpenOffice or to Excel while a progress window with an abort button is
 * shown. Each method builds the button, opens the window, points the exporter at a directory taken
 * from the LocalResources settings, runs the export with the row set and the table model, and then
 * closes the window.
 */
package unnamed;

import java.io.File;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

public class ReportExporter {

	// Export to open office
	public static void exportToOpenOffice(ButtonFactory buttonFactory, ReportTableModel rSet, javax.swing.table.TableModel tableModel) throws ExportException {

		// Both exports use the same abort button, captioned with the localized abort text.
		ActionButton btnAbort = buttonFactory.createButton(Icons.ABORT, IconPosition.ICON_ON_LEFT);

		btnAbort.setText(ReportsMessages2.getInstance().getString("TVEPcPosReport.Przerwij"));

		ProgressWindow dlg = buttonFactory.showProgressWindow(ReportsMessages2.getInstance().getString("TVEPcPosReport.Trwa_eksport_do_OpenOffice"), 0, true, true, true, true, btnAbort);

		try {

			// OODir may be absent or empty. In that case the exporter's output directory is left
			// as it is.
			String dirRedirect = MainApplication.getSettingsStore().getValue("LocalResources", "OODir");

			// A trailing separator is added only when it is missing. With '/' as the separator,
			// "/tmp/oo" becomes "/tmp/oo/", while "/tmp/oo/" is kept as it is.
			if (dirRedirect != null && dirRedirect.length() != 0) {
				if (dirRedirect.charAt(dirRedirect.length()-1)!=File.separatorChar)
					dirRedirect+=File.separator;
				OpenOfficeExporter.setOutputDirectory(dirRedirect);
			}
		} catch (SettingsException ex) {
			// A failure to read the setting is only printed, and the export still runs.
			ex.printStackTrace();
		}

		OpenOfficeExporter.export(rSet, tableModel, 0, dlg);
		dlg.close();
	}

	// Export to MS Excel
	public static void exportToExcel(ButtonFactory buttonFactory, ReportTableModel rSet, javax.swing.table.TableModel tableModel) throws ExportException {

		ActionButton btnAbort = buttonFactory.createButton(Icons.ABORT, IconPosition.ICON_ON_LEFT);

		btnAbort.setText(ReportsMessages2.getInstance().getString("TVEPcPosReport.Przerwij"));

		ProgressWindow dlg = buttonFactory.showProgressWindow(ReportsMessages2.getInstance().getString("TVEPcPosReport.Trwa_eksport_do_Excel"), 0, true, true, false, true, btnAbort);

		// When ExcelTmpPath is not set, the temp path falls back to c:\.
		ExcelExporter.setTempPath(MainApplication.getSettingsStore().getValueOrDefault("LocalResources", "ExcelTmpPath", "c:\\"));
		ExcelExporter.export(rSet, tableModel, null, null, 0, dlg);
		dlg.close();
	}

}
