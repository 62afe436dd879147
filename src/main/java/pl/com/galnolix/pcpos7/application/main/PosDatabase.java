package pl.com.galnolix.pcpos7.application.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.DataFormatException;

import unnamed.CashMovement;
import unnamed.CashierClearing;
import unnamed.CashierSessionRegistry;
import unnamed.CashierUser;
import unnamed.ChangeSet;
import unnamed.ConfigException;
import unnamed.Customer;
import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DatabaseException;
import unnamed.DatabaseMode;
import unnamed.DbConnectionException;
import unnamed.DbSession;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.DocumentNotFoundException;
import unnamed.DocumentSource;
import unnamed.DocumentStudio;
import unnamed.OperationException;
import unnamed.OrderDocument;
import unnamed.PaymentSource;
import unnamed.Receipt;
import unnamed.ReceiptStore;
import unnamed.ReceiptType;
import unnamed.RecordArray;
import unnamed.SafeClosedException;
import unnamed.StoredReceipt;
import unnamed.ValueTable;

/**
 * The POS database of the running program: one connection, its backend and its backup. The
 * stores of documents, reports, customers and operators belong to later issues and throw
 * UnsupportedOperationException("not joined yet").
 */
public class PosDatabase {

    private final Connection connection;
    private final DbSession session;

    public PosDatabase(Connection connection) throws DbConnectionException {
        this.connection = connection;
        this.session = DbSession.of(connection);
    }

    /** The session of the connection, for the services of the program. */
    DbSession getSession() {
        return session;
    }

    /** The JDBC connection. */
    public Connection getConnection() {
        return connection;
    }

    /** The backend's name and version, e.g. "H2 2.3.232 (2024-08-11)". */
    public String getBackendName() throws DatabaseException {
        try {
            return connection.getMetaData().getDatabaseProductName() + " "
                    + connection.getMetaData().getDatabaseProductVersion();
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * Copies the database into a new file in the directory, named pcpos-yyyyMMdd-HHmmss plus the
     * label: on H2 a script of the whole database (SCRIPT TO; .zip when compressed, else .sql), on
     * SQL Server a backup of the database (.bak, WITH COMPRESSION when compressed; the directory
     * is the server's).
     *
     * @param progress the progress dialog of the caller
     * @throws OperationException when the directory cannot be made or the database refuses
     */
    public void backup(CashierUser progress, String directory, String label, boolean compress)
            throws OperationException {
        String name = "pcpos-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + label;
        String sql;
        try {
            if (connection.getMetaData().getURL().startsWith("jdbc:h2:")) {
                Path dir = Paths.get(directory).toAbsolutePath();
                Files.createDirectories(dir);
                String file = dir.resolve(name + (compress ? ".zip" : ".sql")).toString();
                sql = "SCRIPT TO " + quote(file) + (compress ? " COMPRESSION ZIP" : "");
            } else {
                sql = "BACKUP DATABASE [" + connection.getCatalog() + "] TO DISK = "
                        + quote(directory + "\\" + name + ".bak") + (compress ? " WITH COMPRESSION" : "");
            }
            try (Statement statement = connection.createStatement()) {
                statement.execute(sql);
            }
        } catch (IOException | SQLException e) {
            throw new OperationException(e.getMessage(), e);
        }
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /** Closes the connection. */
    void close() {
        session.release();
    }

    // --- stores of later issues ---

    public DatabaseMode getDatabaseMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Synchronizer getSynchronizer() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashierSessionRegistry getCashierSessions() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Table getProducts() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Table getTaxRates() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Table getVatRates() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Table getCurrencies() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Table getPaymentForms() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public OperatorStore getOperators() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ParamStore getParamStore() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentStudio getDocumentStudio() throws ConfigException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public StoreOptions getStoreOptions() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReceiptStore getReceiptStore() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ShiftCloseStore getShiftCloseStore() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getStationId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Reports getReports() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Documents getDocuments() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The cash desk's record. */
    public DataRecord getCashDesk() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Customers getCustomers() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The number the next invoice gets. */
    public int getCurrentNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public MainApplication.DocumentStore getDocumentStore() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Parameters getParameters() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getStoreType() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The full synchronisation with the head office's database. */
    public interface Synchronizer {
        boolean isFullSyncSupported();

        boolean synchronizeAll(CashierUser progress) throws ConfigException;
    }

    /** A dictionary table of the list editors (products, rates, currencies, payment forms). */
    public interface Table {
    }

    public interface OperatorStore {
        ValueTable getValueTable() throws ConfigException;

        CashierClearing getOperator(DocumentId id);
    }

    public interface ParamStore {
        boolean isRoundingShown();
    }

    public interface StoreOptions {
        boolean isCentralPricingEnabled();
    }

    /** The shift-close documents and pay-ins of the daily report. */
    public interface ShiftCloseStore {
        DataRecord findShiftCloseDocument(boolean today) throws DocumentNotFoundException, ConfigException;

        RecordArray findPayIns(ChangeSet day, int stationId);
    }

    public interface Reports {
        DeviceIterator getStockQuantities(boolean services, boolean noPrepaids, boolean hidden) throws DatabaseException;

        DeviceIterator getSafeOperations(ChangeSet from, ChangeSet to)
                throws DatabaseException, DataFormatException, SafeClosedException;

        DeviceIterator getReceipts(ChangeSet from, ChangeSet to, boolean withInvoices, List cashierIds, String cardNumber,
                boolean positiveOnly) throws DataAccessException, DataFormatException, ConfigException;
    }

    /** The sale documents: receipts, invoices, corrections, cash movements and their settings. */
    public interface Documents {
        DataRecord getDocumentSettings(ReceiptType type) throws ConfigException;

        StoredReceipt loadReceipt(DocumentId id, boolean withLines);

        OrderDocument getCorrection(DocumentId id) throws ConfigException;

        OrderDocument getCorrectionInvoice(DocumentId id) throws ConfigException;

        PaymentSource getPaymentSource() throws ConfigException;

        CashMovement getCashMovement(DocumentId id);

        Receipt getReceipt(DocumentId id, boolean withLines);

        DataRecord getInvoiceRecord(DocumentId id);

        int getPaymentChangeCount(DocumentId id);

        ChangeSet getDocumentDate(DocumentId id);

        void changePayments(DocumentSource payments, DocumentId id);

        ChangeSet getLastReportDate(int cashDesk) throws ConfigException, DataAccessException;
    }

    public interface Customers {
        Customer getCustomer(DocumentId id) throws ConfigException;
    }

    /** The parameters of the head office's system (PC-Market). */
    public interface Parameters {
        String getValue(String section, String key);

        boolean isNipSearchEnabled();
    }
}
