/*
 * Adapts a parameter store to ParamSource by handing out the store itself as its data source, the
 * same object on every call, with no copying or filtering.
 */
package pl.com.galnolix.paramconfig;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;
import unnamed.ParamSource;

/**
 * The parameters of the parameter store as a source of the image editors.
 */
public class ParamConfigSource implements ParamSource {

    private final PosDatabase.ParamStore store;

    public ParamConfigSource(PosDatabase.ParamStore store) {
        this.store = store;
    }

    @Override
    public DataSourceFactory.DataSource getRows() {
        return store;
    }
}
