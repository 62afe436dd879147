/*
 * Gathers the exchange's state by running each call on the shared ServiceFacade and blocking on
 * that task's latch until it is done. prepare must run first: it stops early when MainApplication
 * reports no data exchange, and otherwise stores the merged record that getData returns. read runs
 * the state call, then the parameters call, and merges their results. refresh re-reads the values
 * of a record already held. synchronize runs one session. Each method rethrows the
 * OperationException its task recorded instead of returning a result.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The service data exchange: the state of the data exchange with the head office and its
 * parameters, read through the document service, and a session of it started from there.
 */
public class ServiceDataExchange {

    private final MainAppFrame frame;
    /**
     * Null until prepare succeeds, and still null after prepare returns false.
     */
    private DataRecord data = null;

    public ServiceDataExchange(MainAppFrame frame) {
        this.frame = frame;
    }

    /** Reads the state; false (after telling the user) when the exchange is not on. */
    public boolean prepare() throws OperationException {
        if (MainApplication.getDataExchange() == null) {
            frame.showInfo(Messages.getBundle().getString("TMainAppFrame.Serwisowa_wymiana_danych"),
                    "Wymiana danych z centralą nie jest włączona ([DataExchange] Host).");
            return false;
        }
        data = read();
        return true;
    }

    public DataRecord getData() {
        return data;
    }

    /** The state of the exchange (fetchRecord) with the parameters and properties (loadRecord). */
    static DataRecord read() throws OperationException {
        ServiceFacade service = ServiceFacade.getInstance();
        ServiceFacade.Latch stateDone = new ServiceFacade.Latch();
        ServiceWTask state = new ServiceWTask(service, stateDone);
        // run blocks until the task releases stateDone, so the parameters call below starts only
        // after this one has finished on the service thread.
        service.run(state, stateDone);
        ServiceFacade.Latch parametersDone = new ServiceFacade.Latch();
        ServiceBTask parameters = new ServiceBTask(service, parametersDone, true);
        service.run(parameters, parametersDone);
        // Both calls have run before either error is checked; when both failed, the state task's
        // error is the one thrown.
        if (state.error != null || parameters.error != null) {
            throw state.error != null ? state.error : parameters.error;
        }
        return ColumnMapFactory.merge(parameters.getResult(), state.result);
    }

    /** The values of the record's names now (refreshRecord). */
    static DataRecord refresh(DataRecord data) throws OperationException {
        ServiceFacade service = ServiceFacade.getInstance();
        ServiceFacade.Latch done = new ServiceFacade.Latch();
        ServiceETask task = new ServiceETask(service, data, done);
        service.run(task, done);
        // The task's result is returned only when the task recorded no error.
        if (task.error != null) {
            throw task.error;
        }
        return task.result;
    }

    /** A session of the exchange (synchronize). */
    static void synchronize() throws OperationException {
        ServiceFacade service = ServiceFacade.getInstance();
        ServiceFacade.Latch done = new ServiceFacade.Latch();
        ServiceZTask task = new ServiceZTask(service, done);
        service.run(task, done);
        if (task.error != null) {
            throw task.error;
        }
    }
}
