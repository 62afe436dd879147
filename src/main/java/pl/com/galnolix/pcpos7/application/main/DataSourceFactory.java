package pl.com.galnolix.pcpos7.application.main;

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
        throw new UnsupportedOperationException("not joined yet");
    }

    public static ProductValidator createProductValidator() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The product groups' database. */
    public static DbSession getProductGroups() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The measure units' database. */
    public static DbSession getMeasureUnits() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CompanyDataModel createShopData() throws CompanyDataException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CompanyDataModel createCompanyData() throws CompanyDataException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The data source of a dictionary table. */
    public static DataSource createSource(PosDatabase.Table table) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static VatRateListModel createVatRateList(PosDatabase.Table rates, boolean readOnly) throws TableAccessException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static TaxRateListModel createTaxRateList(PosDatabase.Table rates) throws TableAccessException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The rows of a dictionary table as a list editor reads them. */
    public interface DataSource {
    }
}
