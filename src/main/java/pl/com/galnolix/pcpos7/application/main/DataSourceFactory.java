/*
 * Supplies the product, rate and company editors. The database getters all return the session of
 * MainApplication's one database. The company models read a settings section with the keys
 * CompanyDataModel lists. The rate lists load their table first and let a TableAccessException
 * through if that fails. DataSource describes rows as Object arrays in column order, and Column
 * describes one such column.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.List;

import unnamed.ColumnType;
import unnamed.CompanyDataException;
import unnamed.CompanyDataModel;
import unnamed.DbSession;
import unnamed.ProductValidator;
import unnamed.TableAccessException;
import unnamed.TaxRateListModel;
import unnamed.VatRateListModel;

/**
 * The data sources and models of the product, rate and company editors.
 */
public final class DataSourceFactory {

    private DataSourceFactory() {
    }

    /** The assortments' database. */
    public static DbSession getAssortments() {
        return MainApplication.getDatabase().getSession();
    }

    /** The rules a product must keep to be stored: code and name, price, rate and unit. */
    public static ProductValidator createProductValidator() {
        // The validator gets the shared session too, so it checks against the same database the
        // editors use.
        return new ProductValidator(MainApplication.getDatabase().getSession());
    }

    /** The product groups' database. */
    public static DbSession getProductGroups() {
        return MainApplication.getDatabase().getSession();
    }

    /** The measure units' database. */
    public static DbSession getMeasureUnits() {
        return MainApplication.getDatabase().getSession();
    }

    /** The shop's name, address and tax id (settings section Sklep). */
    public static CompanyDataModel createShopData() throws CompanyDataException {
        return new CompanyDataModel(MainApplication.getSettingsStore().getSection("Sklep", CompanyDataModel.KEYS));
    }

    /** The company's name, address and tax id (settings section Firma). */
    public static CompanyDataModel createCompanyData() throws CompanyDataException {
        return new CompanyDataModel(MainApplication.getSettingsStore().getSection("Firma", CompanyDataModel.KEYS));
    }

    /** The data source of a dictionary table: the table itself. */
    public static DataSource createSource(PosDatabase.Table table) {
        // A PosDatabase.Table is already a DataSource, so it is returned unchanged.
        return table;
    }

    public static VatRateListModel createVatRateList(PosDatabase.Table rates, boolean readOnly) throws TableAccessException {
        // Loads before building the model, so on failure no model is made.
        rates.load();
        return new VatRateListModel(rates);
    }

    public static TaxRateListModel createTaxRateList(PosDatabase.Table rates) throws TableAccessException {
        rates.load();
        return new TaxRateListModel(rates);
    }

    /**
     * The rows of a dictionary table as a list editor reads and changes them. A row holds the
     * values of the columns in their order; the first column is the row's key.
     */
    public interface DataSource {
        /**
         * The columns, in the order every row array follows.
         */
        Column[] getColumns();

        /** The number of the first columns that make the row's key. */
        int getKeyCount();

        /** Whether the database gives the key of a new row, so that the editor does not ask for it. */
        boolean isKeyGenerated();

        /**
         * One Object array per row, holding its values in getColumns order.
         */
        List<Object[]> load() throws TableAccessException;

        /**
         * insert, update and delete take a row laid out as load returns it.
         */
        void insert(Object[] row) throws TableAccessException;

        void update(Object[] row) throws TableAccessException;

        void delete(Object[] row) throws TableAccessException;
    }

    /**
     * A column of a list: its name in the table, its caption, its type and whether it may be empty.
     * The value of a secret column is typed hidden and kept as its digest; that of a file column is
     * the Base64 text of the file named.
     */
    public static final class Column {
        public final String name;
        public final String caption;
        public final ColumnType type;
        public final boolean required;
        public final boolean secret;
        public final boolean file;

        /**
         * A plain column, neither secret nor file.
         */
        public Column(String name, String caption, ColumnType type, boolean required) {
            this(name, caption, type, required, false, false);
        }

        public Column(String name, String caption, ColumnType type, boolean required, boolean secret, boolean file) {
            this.name = name;
            this.caption = caption;
            this.type = type;
            this.required = required;
            this.secret = secret;
            this.file = file;
        }
    }
}
