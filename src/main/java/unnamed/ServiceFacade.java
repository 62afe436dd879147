/*
 * Serializes calls to the station's document service. One instance, created on first use, owns a
 * ServiceClient and a single daemon thread. run submits a task there and blocks the caller on that
 * task's Latch until the task releases it. Tasks execute one at a time in submission order, so
 * callers on different threads never overlap on the client. Latch is also the Releasable a task
 * reports through, and it forwards progress, status and messages to the application log.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The document service of the station: its calls (client) run one after another on the service
 * thread, each as a Service…Task whose latch the caller waits on.
 */
public class ServiceFacade {

    /**
     * Set on the first successful getInstance; if the connection fails it stays null, and the next
     * call tries again.
     */
    private static ServiceFacade instance = null;

    final ServiceClient client;
    /**
     * A single thread means tasks never run concurrently; a daemon thread does not keep the JVM
     * alive at exit.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread service = new Thread(task, "ServiceThread");
        service.setDaemon(true);
        return service;
    });

    public ServiceFacade(ServiceClient client) {
        this.client = client;
    }

    /** The service of the station's database, made at its first use. */
    public static synchronized ServiceFacade getInstance() throws OperationException {
        if (instance == null) {
            try {
                instance = new ServiceFacade(new ServiceClient(MainApplication.getPremiumConnection()));
            } catch (DbConnectionException e) {
                throw new OperationException(e.getMessage(), e);
            }
        }
        return instance;
    }

    /** Runs the task on the service thread and waits until it releases the latch. */
    public void run(Runnable task, Latch latch) throws OperationException {
        thread.execute(task);
        // The caller blocks until release or interrupt, so a task must release its latch on every
        // path, failure included, or this call does not return.
        latch.await();
    }

    /** Released by a task when its call is done; what it reports goes to the log. */
    public static final class Latch implements Releasable {

        /**
         * The count is one, so a single release opens the latch and further releases have no
         * effect.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        void await() throws OperationException {
            try {
                done.await();
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers higher up still see the interruption
                // after it becomes an OperationException.
                Thread.currentThread().interrupt();
                throw new OperationException("Przerwano oczekiwanie na usługę", e);
            }
        }

        @Override
        public void release() {
            done.countDown();
        }

        @Override
        public void reportProgress(ProgressKind kind, int value) {
            MainApplication.getLogger().log(Level.FINE, "Usługa: " + kind + " " + value);
        }

        @Override
        public void reportStatus(String status) {
            MainApplication.getLogger().log(Level.INFO, "Usługa: " + status);
        }

        @Override
        public void report(ReportLevel level, String message) {
            MainApplication.getLogger().log(Level.WARNING, "Usługa: " + level + " " + message);
        }
    }
}
