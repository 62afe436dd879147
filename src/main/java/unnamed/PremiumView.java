/*
 * Shows the day's document summary in a ListEditor through a read-only DataSource. DaySource.load
 * walks the iterator from DocumentRepository.getDayData once per load and turns each record into a
 * row of type, document name, count and gross total. It always closes the iterator. Insert, update
 * and delete all refuse with TableAccessException, so the editor can never change the data.
 */
package unnamed;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The PC-Market premium documents view: the station's documents of the day as the head office
 * gets them, by type (the number of documents and their gross total), in the list window, read
 * only.
 */
public class PremiumView extends ListEditor {

    public PremiumView(MainAppFrame frame, Font font, DocumentRepository documents) {
        super(frame, "Dokumenty dnia", new DaySource(documents), false, true, null);
    }

    /** The day's documents by type, from the repository of the data exchange. */
    private static final class DaySource implements DataSource {

        private final DocumentRepository documents;

        DaySource(DocumentRepository documents) {
            this.documents = documents;
        }

        /** The type is the key. */
        @Override
        public int getKeyCount() {
            return 1;
        }

        @Override
        public Column[] getColumns() {
            // The column order has to match the arrays load builds: Type, Name, Documents, Total.
            return new Column[] {new Column("Type", "Typ", ColumnType.INTEGER, true),
                new Column("Name", "Dokument", ColumnType.STRING, true),
                new Column("Documents", "Liczba", ColumnType.INTEGER, true),
                new Column("Total", "Wartość brutto", ColumnType.BIGDECIMAL, false)};
        }

        @Override
        public boolean isKeyGenerated() {
            // The key is the document type taken from the data; the editor never generates it.
            return false;
        }

        @Override
        public List<Object[]> load() throws TableAccessException {
            // A new list on each load, so a reload reflects the repository at that moment.
            List<Object[]> rows = new ArrayList<>();
            try {
                DeviceIterator day = documents.getDayData(null);
                try {
                    while (day.hasNext()) {
                        DataRecord row = day.next();
                        // Type is read twice: boxed for the key column, and as an int for
                        // StockDocuments.nameOf, which fills the document name column.
                        rows.add(new Object[] {row.getInteger("Type"), StockDocuments.nameOf(row.getInt("Type")),
                            row.getInteger("Documents"), row.getDecimal("Total")});
                    }
                } finally {
                    // The finally block closes the iterator even when next() or a row conversion
                    // throws.
                    day.close();
                }
            } catch (ExportException e) {
                // ExportException is rewrapped to fit the DataSource signature; rows already
                // collected are dropped.
                throw new TableAccessException(e.getMessage(), e);
            }
            return rows;
        }

        @Override
        public void insert(Object[] row) throws TableAccessException {
            // Every change ends here, so the list stays read-only.
            throw new TableAccessException("Dokumentów dnia się nie zmienia", null);
        }

        @Override
        public void update(Object[] row) throws TableAccessException {
            // Update and delete reuse insert's refusal, so all three throw the same message.
            insert(row);
        }

        @Override
        public void delete(Object[] row) throws TableAccessException {
            insert(row);
        }
    }
}
