package unnamed;

/**
 * Runs client.processRecord(item) and then marks the tracker entry at index as inactive. error
 * holds a failure from either step.
 */
class ServiceTrackedItemTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Record passed to the operation.
     */
    private DataRecord item;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Index reported to the tracker after the operation.
     */
    private int index;

    /**
     * Operation result-value.
     */
    DataRecord result;

    /**
     * Tracker notified after the operation.
     */
    private ProgressTracker tracker;

    /**
     * Construct a service TrackedItemTask instance.
     *
     * @param s the service instance to use
     * @param p1 record passed to the operation
     * @param p2 released when the operation finishes
     * @param p3 index reported to the tracker
     * @param p4 tracker notified after the operation
     */
    ServiceTrackedItemTask(ServiceFacade s, DataRecord p1, Releasable p2, int p3, ProgressTracker p4) {
        service = s;
        result = null;
        error = null;
        callback = null;
        item = p1;
        callback = p2;
        index = p3;
        tracker = p4;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            result = service.client.processRecord(item);
            // Skipped when processRecord throws, so the tracker entry stays active after a
            // failure. If the tracker itself throws, result is already set and error is set as
            // well.
            tracker.setActive(index, false);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (Exception e) {
            // Catches the remaining checked exceptions, so every Exception sets error.
            error = new OperationException(e.getMessage(), e);
        } finally {
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
