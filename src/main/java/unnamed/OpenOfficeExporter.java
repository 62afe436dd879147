/*
 * Builds the OpenDocument content XML in memory from a report model and a summary model, checking
 * for abort and reporting progress after each row. It then writes a zip holding the mimetype,
 * manifest and content entries to a timestamped file. The output directory is static and shared by
 * all exports. An abort or an I/O failure is raised as ExportException.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a report table to an OpenDocument spreadsheet (.ods) in the directory set with
 * setOutputDirectory: the column titles, a row for each row of the report, then the rows of its
 * summary table. Amounts and numbers are written as numbers.
 */
final class OpenOfficeExporter {

    /**
     * Shared by every later export until set again. The default "." is the process's working
     * directory.
     */
    private static String outputDirectory = ".";

    private OpenOfficeExporter() {
    }

    static void setOutputDirectory(String directory) {
        outputDirectory = directory;
    }

    /**
     * Writes the file raport-yyyyMMdd-HHmmss.ods.
     *
     * @param emptyRows the empty rows above the column titles
     * @throws ExportException when the file cannot be written or the export is stopped
     */
    static File export(ReportTableModel report, javax.swing.table.TableModel summary, int emptyRows,
            ProgressWindow progress) throws ExportException {
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < emptyRows; i++) {
            // A self-closing row adds one blank row above the titles.
            table.append("<table:table-row/>");
        }
        table.append("<table:table-row>");
        for (int column = 0; column < report.getColumnCount(); column++) {
            cell(table, report.getColumnName(column));
        }
        table.append("</table:table-row>");
        // Report rows and summary rows are numbered together, so progress runs over both, e.g. 10
        // report rows and 2 summary rows give a count of 12.
        int rowCount = report.getRowCount() + summary.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // Checked before each row. An abort here throws before any file is created, since the
            // file is opened only after the table is built.
            if (progress.isAborted()) {
                throw new ExportException("Eksport przerwany");
            }
            javax.swing.table.TableModel model = i < report.getRowCount() ? report : summary;
            // With 10 report rows, i = 11 reads summary row 1.
            int modelRow = i < report.getRowCount() ? i : i - report.getRowCount();
            table.append("<table:table-row>");
            // Each model's own column count is used, so the summary may have fewer or more columns
            // than the report.
            for (int column = 0; column < model.getColumnCount(); column++) {
                cell(table, model.getValueAt(modelRow, column));
            }
            table.append("</table:table-row>");
            progress.setProgress(i + 1, rowCount);
        }
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content"
                + " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
                + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\">"
                + "<office:body><office:spreadsheet><table:table table:name=\"Raport\">" + table
                + "</table:table></office:spreadsheet></office:body></office:document-content>";
        String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><manifest:manifest"
                + " xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">"
                + "<manifest:file-entry manifest:full-path=\"/\""
                + " manifest:media-type=\"application/vnd.oasis.opendocument.spreadsheet\"/>"
                + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
                + "</manifest:manifest>";
        // The name has one-second resolution, so a second export in the same second replaces the
        // first file.
        File file = new File(outputDirectory, "raport-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
                + ".ods");
        // The mkdirs result is ignored. If the directory cannot be made, opening the stream throws
        // an IOException, which is reported below.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // the mimetype comes first and uncompressed, as the format asks
            byte[] mimetype = "application/vnd.oasis.opendocument.spreadsheet".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            // A STORED entry must have its size and CRC set before putNextEntry, or
            // ZipOutputStream throws ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            // Later entries use the stream's default DEFLATED method and need no size or CRC.
            zip.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new ExportException("Nie można zapisać pliku " + file + ": " + ex.getMessage(), ex);
        }
        return file;
    }

    private static void cell(StringBuilder table, Object value) {
        if (value instanceof CashbackAmount || value instanceof Number) {
            // The number's toString is used both as the cell value and as its shown text, so the
            // spreadsheet can compute with it.
            table.append("<table:table-cell office:value-type=\"float\" office:value=\"").append(value)
                    .append("\"><text:p>").append(value).append("</text:p></table:table-cell>");
        } else {
            // & is escaped first. Otherwise the & of an escape added earlier would be escaped
            // again, e.g. "<" would end as "&amp;lt;". A null value gives an empty text cell.
            String text = value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;");
            table.append("<table:table-cell office:value-type=\"string\"><text:p>").append(text)
                    .append("</text:p></table:table-cell>");
        }
    }
}
