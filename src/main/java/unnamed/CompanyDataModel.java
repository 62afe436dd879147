/*
 * Wraps the data-source rows behind the shop and company editors; KEYS fixes the field names and
 * the order in which they are shown.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The shop or company data of the shop and company editors: a value for each of KEYS.
 */
public class CompanyDataModel {

    /** The keys of the data, in the order shown. */
    public static final String[] KEYS = {"Nazwa", "Ulica", "KodPocztowy", "Miejscowosc", "NIP", "Telefon"};

    final DataSource rows;

    public CompanyDataModel(DataSource rows) {
        this.rows = rows;
    }
}
