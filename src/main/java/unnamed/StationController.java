package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The database controller of the station. It repairs the stock levels: the document service
 * counts the stock of every store again from its documents. It hands out the repositories of the
 * products and of the dispensers' station states.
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
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public DbSession getCustomerRepository() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public MainApplication.ControllerProperties getProperties() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
