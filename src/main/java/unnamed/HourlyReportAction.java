/*
 * On a click, checks the sales report permission, then asks for a start and an end date-time
 * preset to today from 00:00:00 to 23:59:59. Once confirmed, it queries the hourly sales in that
 * range and shows them in a report window headed by the chosen parameters. A refused permission or
 * a cancelled dialog ends the action silently. A database error is shown in an error dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * Menu item Raporty > Raport godzinowy: the hourly report, made as the frame makes its sales
 * report: the period asked in a parameter dialog (today by default), the documents, quantity and
 * value sold in each hour of it shown in a report window.
 */
class HourlyReportAction implements ActionListener {

    final MainAppFrame frame;

    HourlyReportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String title = Messages2.getBundle().getString("TMainAppFrame.Raport_godzinowy");
        if (!frame.checkPermission(Permission.SALES_REPORT, title)) {
            return;
        }
        ChangeSet from = ChangeSetFactory.now().startOfDay();
        // The end is a copy, so setting its time leaves the start at midnight.
        ChangeSet to = from.copy();
        to.setTime(23, 59, 59);
        List<ReportParameter> params = new ArrayList<>();
        ReportParameter param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_poczatkowa"),
                ParameterType.DATE_TIME, 0, 0);
        param.setDate(from);
        params.add(param);
        param = new ReportParameter(Messages2.getBundle().getString("TMainAppFrame.Data_koncowa"),
                ParameterType.DATE_TIME, 0, 1);
        param.setDate(to);
        params.add(param);
        ParametersDialog dialog = new ParametersDialog(frame, params, title, true,
                AppConfig.getSettings().getReportParameterFont(), null, null, null, null, null, null, null);
        frame.showDialog(dialog, true);
        if (!dialog.isConfirmed()) {
            return;
        }
        // Each label pairs a parameter's caption with its chosen value, for the report's header.
        FormField[] fields = new FormField[params.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = LabelFactory.createLabel(params.get(i).getLabel(), params.get(i).getValue());
        }
        // Dates are read back from the parameters after the dialog, because the user may have
        // changed them.
        ChangeSet end = params.get(1).getDate();
        // an end time on a full minute takes in the whole of that minute, as in the sales report
        if (end.getSecond() == 0 && end.getMillisecond() == 0) {
            // Adding 59999 ms moves an end of 18:30:00.000 to 18:30:59.999.
            end = ChangeSetFactory.of(end.toDate().getTime() + 59999);
        }
        try {
            DeviceIterator rows = MainApplication.getDatabase().getReports().getHourlySales(params.get(0).getDate(), end);
            frame.showDialog(ReportViewFactory.createView(frame, rows, title, true,
                    ReportFactory.createReport(ReportType.ReportHourly, true), null, ReportType.ReportHourly, fields),
                    true);
        } catch (DatabaseException ex) {
            frame.showError(Messages2.getBundle().getString("TMainAppFrame.Blad"), title, ex);
        }
    }
}
