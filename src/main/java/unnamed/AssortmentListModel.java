/*
 * Keeps the data source of assortment rows, given at construction, in a package-visible field.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The assortments of the printer setup and of the assortment editor.
 */
public class AssortmentListModel {

    final DataSource rows;

    public AssortmentListModel(DataSource rows) {
        this.rows = rows;
    }
}
