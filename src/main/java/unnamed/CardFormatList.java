/*
 * Wraps the data source of card formats for the editor, keeping the rows in a package-visible
 * field.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The formats of discount cards of the card format editor.
 */
public class CardFormatList {

    final DataSource rows;

    public CardFormatList(DataSource rows) {
        this.rows = rows;
    }
}
