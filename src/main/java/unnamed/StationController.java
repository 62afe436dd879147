package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The database controller of the station. It repairs the stock levels: the document service
 * counts the stock of every store again from its documents. The repositories of the list
 * editors, dispensers and documents belong to later issues.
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
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public StationStateDao getStationStateDao() {
        throw new UnsupportedOperationException("not joined yet");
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
