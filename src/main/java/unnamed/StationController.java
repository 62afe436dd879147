package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.SettingsStore;

/**
 * The database controller of the station. It repairs the stock levels: the document service
 * counts the stock of every store again from its documents. It hands out the repositories of the
 * products, of the dispensers' station states and of the documents, and the program settings of
 * the database (Konfig) as its named values.
 */
public class StationController implements MainApplication.DatabaseController, StockLevelRepairer {

    @Override
    public void repairStockLevels(CashierUser progress) throws RepairException {
        try {
            ServiceFacade service = ServiceFacade.getInstance();
            ServiceFacade.Latch done = new ServiceFacade.Latch();
            ServiceNTask task = new ServiceNTask(service, done);
            service.run(task, done);
            if (task.error != null) {
                throw task.error;
            }
        } catch (OperationException e) {
            throw new RepairException(e.getMessage(), e);
        }
    }

    @Override
    public ProductRepository getProductRepository() {
        return new ProductRepository(MainApplication.getDatabase().getSession());
    }

    @Override
    public StationStateDao getStationStateDao() {
        return new StationStateDao(MainApplication.getDatabase().getSession());
    }

    @Override
    public DocumentService getDocumentService() {
        return new DocumentService(MainApplication.getDatabase().getSession());
    }

    @Override
    public DbSession getCustomerRepository() {
        return MainApplication.getDatabase().getSession();
    }

    @Override
    public MainApplication.ControllerProperties getProperties() {
        SettingsStore store = MainApplication.getSettingsStore();
        return new MainApplication.ControllerProperties() {
            @Override
            public void setValue(String group, String name, String value, boolean immediate) {
                try {
                    store.setValue(group, name, value);
                } catch (SettingsException e) {
                    throw new DbException(e.getMessage(), e);
                }
            }

            @Override
            public String getValue(String group, String name) throws SettingsException {
                return store.getValue(group, name);
            }
        };
    }
}
