/*
 * Wraps one DataSource of category rows in a package-visible final field, with no behaviour of its
 * own.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The product categories of the category editor.
 */
public class CategoryList {

    final DataSource rows;

    public CategoryList(DataSource rows) {
        this.rows = rows;
    }
}
