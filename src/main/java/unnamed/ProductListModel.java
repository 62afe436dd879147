/*
 * Bundles the editor's row source with the validator that checks a product before it is stored;
 * both fields are package-visible and fixed.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The products of the product list editor, with the rules a product is stored by.
 */
public class ProductListModel {

    final DataSource rows;
    final ProductValidator validator;

    public ProductListModel(DataSource rows, ProductValidator validator) {
        this.rows = rows;
        this.validator = validator;
    }
}
