/*
 * Builds the whole workbook in memory and opens the file only after every row is filled, so an
 * abort or a failure while filling rows leaves no new file. The report rows and the summary rows
 * form one run. Before each row the progress window is checked for an abort, and after it the
 * progress shows i + 1 of the total.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a report table to an Excel workbook (.xlsx) in the directory set with setTempPath: the
 * column titles, a row for each row of the report, then the rows of its summary table. Amounts
 * and numbers are written as numbers.
 */
final class ExcelExporter {

    /**
     * Shared by every caller and read at each export; it stays "." (the working directory) until
     * setTempPath changes it for all later exports.
     */
    private static String tempPath = ".";

    private ExcelExporter() {
    }

    static void setTempPath(String path) {
        tempPath = path;
    }

    /**
     * Writes the file.
     *
     * @param fileName the name of the file; null for raport-yyyyMMdd-HHmmss.xlsx
     * @param sheetName the name of the sheet; null for "Raport"
     * @param firstRow the row of the sheet the column titles go in
     * @return the file written
     * @throws ExportException when the file cannot be written or the export is stopped
     */
    static File export(ReportTableModel report, javax.swing.table.TableModel summary, String fileName,
            String sheetName, int firstRow, ProgressWindow progress) throws ExportException {
        File file = new File(tempPath, fileName != null ? fileName
                : "raport-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(sheetName != null ? sheetName : "Raport");
            // The titles go into row firstRow and the data start one row below it: with firstRow
            // 2, the titles fill sheet row 2 and the first data row is row 3.
            Row titles = sheet.createRow(firstRow);
            for (int column = 0; column < report.getColumnCount(); column++) {
                titles.createCell(column).setCellValue(report.getColumnName(column));
                // POI measures widths in 1/256 of a character: a report column 70 wide gives 70 /
                // 7 + 2 = 12 characters, which is 3072 units. The cap of 255 characters is the
                // largest width POI accepts.
                sheet.setColumnWidth(column, Math.min(255, report.getColumnWidth(column) / 7 + 2) * 256);
            }
            // Index i is read from the report while it is below the report's row count and from
            // the summary after that. With 5 report rows and 2 summary rows, rowCount is 7, and i
            // = 5 reads summary row 0 into sheet row firstRow + 6.
            int rowCount = report.getRowCount() + summary.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                // Checked before each row, so an abort stops within one row. The exception leaves
                // the try-with-resources block, which closes the workbook before anything is
                // written.
                if (progress.isAborted()) {
                    throw new ExportException("Eksport przerwany");
                }
                javax.swing.table.TableModel model = i < report.getRowCount() ? report : summary;
                int modelRow = i < report.getRowCount() ? i : i - report.getRowCount();
                Row row = sheet.createRow(firstRow + 1 + i);
                for (int column = 0; column < model.getColumnCount(); column++) {
                    setValue(row.createCell(column), model.getValueAt(modelRow, column));
                }
                progress.setProgress(i + 1, rowCount);
            }
            // The parent of the absolute path is checked even when tempPath is relative. A missing
            // directory is created, and a failure to create it ends the export with
            // ExportException.
            File directory = file.getAbsoluteFile().getParentFile();
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new ExportException("Nie można utworzyć katalogu " + directory);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        } catch (IOException ex) {
            throw new ExportException("Nie można zapisać pliku " + file + ": " + ex.getMessage(), ex);
        }
        return file;
    }

    private static void setValue(Cell cell, Object value) {
        // CashbackAmount is tested before Number and written through its own doubleValue. Other
        // numbers become numeric cells, null leaves the cell blank, and any other value is written
        // as its toString text.
        if (value instanceof CashbackAmount) {
            cell.setCellValue(((CashbackAmount) value).doubleValue());
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
    }
}
