/*
 * Holds the data source of barcode format rows for the editor to read. It does no processing
 * itself.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The barcode formats of the code format editor.
 */
public class CodeFormatList {

    final DataSource rows;

    public CodeFormatList(DataSource rows) {
        this.rows = rows;
    }
}
