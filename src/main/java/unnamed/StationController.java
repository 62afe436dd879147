/*
 * Acts as the station's database controller: repairStockLevels runs a ServiceNTask through the
 * ServiceFacade singleton, while the getters wrap or return the current database session, the
 * document service and the settings store from MainApplication.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The database controller of the station. It repairs the stock levels: the document service
 * counts the stock of every store again from its documents. It hands out the repositories of the
 * products, the customers and the dispensers' station states, the document service and the
 * settings kept in the database.
 */
public class StationController implements MainApplication.DatabaseController, StockLevelRepairer {

    @Override
    public void repairStockLevels(CashierUser progress) throws RepairException {
        try {
            ServiceFacade service = ServiceFacade.getInstance();
            ServiceFacade.Latch done = new ServiceFacade.Latch();
            // The task and service.run share one latch; the error the task recorded is checked
            // only after run returns, and is then rethrown.
            ServiceNTask task = new ServiceNTask(service, done);
            service.run(task, done);
            if (task.error != null) {
                throw task.error;
            }
        } catch (OperationException e) {
            // Any OperationException, whether from the task or from the service, leaves as a
            // RepairException that keeps its message and cause.
            throw new RepairException(e.getMessage(), e);
        }
    }

    @Override
    public ProductRepository getProductRepository() {
        // Each call makes a new repository over the session current at that moment; nothing is
        // cached.
        return new ProductRepository(MainApplication.getDatabase().getSession());
    }

    @Override
    public StationStateDao getStationStateDao() {
        return new StationStateDao(MainApplication.getDatabase().getSession());
    }

    @Override
    public DocumentService getDocumentService() {
        return MainApplication.getDocumentService();
    }

    /** The customers are read on the station's database. */
    @Override
    public DbSession getCustomerRepository() {
        return MainApplication.getDatabase().getSession();
    }

    /** The named values are the program's settings kept in the database (Konfig). */
    @Override
    public MainApplication.ControllerProperties getProperties() {
        return MainApplication.getSettingsStore();
    }
}
