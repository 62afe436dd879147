package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * A source of parameters of the image editors.
 */
public interface ParamSource {

    /** The parameters: a name and its value. */
    DataSource getRows();
}
