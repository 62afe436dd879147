/*
 * Wraps the data source of the station's printer rows; the field is package-visible, so classes of
 * this package read it directly.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The printers of the station (its devices of the kind PosPrinter): their ports and settings.
 */
public class PrinterSettings {

    final DataSource rows;

    public PrinterSettings(DataSource rows) {
        this.rows = rows;
    }
}
