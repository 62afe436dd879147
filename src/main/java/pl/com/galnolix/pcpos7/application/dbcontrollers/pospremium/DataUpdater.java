/*
 * Polls a data source in a background loop: each cycle, for every task the source exposes, it
 * builds a read of that task's data type and hands it to the task to execute. The first read of a
 * type is full; later reads pass the ChangeSet marker kept in that type's last* field, which
 * advances only after a read succeeds. TrackedReadTask keeps a type's name in activeReads until
 * its read is closed, and a type found there is skipped. After the tasks, the loop notifies the
 * listener, tries to reconnect up to four database links and schedules the next cycle.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.ClientTask;
import unnamed.OperationException;
import unnamed.UpdateCycleListener;

/**
 * Periodically reads changed data for the tasks of a data source.
 */
class DataUpdater implements Runnable {

    // Data source whose tasks are served
    private DataSource source = null;

    ArrayList<ClientTask> pendingTasks = null;

    private int retryIntervalMillis = 15000;
    private long nextRetryTime = 0;

    private int checkIntervalMillis = 15000;
    private long nextCheckTime = 0;
    /**
     * Moved one notifyIntervalMillis past the cycle start whenever a cycle begins after it; it
     * starts one interval after construction.
     */
    private long nextNotifyTime;
    private int notifyIntervalMillis = 15000;

    /**
     * Earliest time the next cycle may start: one second after run begins, then runIntervalMillis
     * after the start of the previous cycle. With 15000 ms, a cycle that takes 4 s is followed by
     * about 11 s of idle polling.
     */
    private long nextRunTime;
    private int runIntervalMillis = 15000;

    // Counts product reads; the source check runs on every eleventh one
    private int failureCount = 0;

    // Names of task types whose read is still in progress
    Set<String> activeReads = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Creates runnable capable of reading data from given data source.
     *
     * @param dbs data source to read from
     */
    DataUpdater(DataSource dbs, int flags, UpdateCycleListener listener) {
        // With every marker null, the first cycle does a full read of each type; the notify, retry
        // and check deadlines all start one interval, 15000 ms, after construction.
        this.source = dbs;

        nextNotifyTime = System.currentTimeMillis();
        nextNotifyTime += notifyIntervalMillis;

        nextRetryTime = System.currentTimeMillis();
        nextRetryTime += retryIntervalMillis;

        // Clear change set pointer fields - they retain information about
        // last synchronisation point.
        lastProduct = null;
        lastUnitName = null;

        lastVatRate = null;
        lastOperator = null;
        lastPaymentForm = null;
        lastCustomer = null;
        lastCurrency = null;
        lastFrozenReceipt = null;

        lastProductGroup = null;
        lastCategoryGroup = null;
        lastCategory = null;

        lastBarcodeFormat = null;
        lastCustomerCardFormat = null;
        lastDiscountLevel = null;
        lastPcmDefaultRule = null;

        this.listener = listener;

        nextCheckTime = System.currentTimeMillis();
        nextCheckTime += checkIntervalMillis;

        pendingTasks = new ArrayList<>();
    }

    /**
     * Written by pauseUpdates and resumeUpdates, possibly from other threads; volatile so the loop
     * sees the new value on its next pass.
     */
    private volatile boolean stopRequested = false;
    /**
     * True from the start of run until its loop exits.
     */
    private boolean running = false;
    /**
     * May be null; the loop checks it before each call.
     */
    private UpdateCycleListener listener = null;

    @Override
    public void run() {
        // Multiple threads cannot run this concurrently.
        if (running) {
            return;
        }
        running = true;

        // Holds back the first cycle by one second after the loop starts.
        nextRunTime = System.currentTimeMillis();
        nextRunTime += 1000; //dodaj sekunde

        while (true) {
            // Captured before the tasks run, so the next deadline counts from the start of this
            // cycle, not its end.
            long curTime = System.currentTimeMillis();

            // While paused or before the deadline, the else branch sleeps 100 ms, so the deadline
            // and the shutdown state are rechecked about ten times a second.
            if (curTime > nextRunTime && !stopRequested) {
                // Taken once per cycle, before any read, and stored as the marker of each type
                // whose read in this cycle succeeds.
                ChangeSet lastChange = ChangeSetFactory.now();

                // Poll pending requests in turn.
                for (int i = 0; i < source.getTaskCount(); i++) {
                    // An exception from one task is swallowed so the remaining tasks still run; if
                    // it is raised before the marker update, that type's marker stays as it was
                    // and the next cycle reads from the same point.
                    try {
                        processTask(source.getTask(i), lastChange);
                    } catch (Exception e) {
                        // Ignore and go on with the next task.
                    }

                    // Checking after each task lets a long cycle stop between tasks instead of
                    // finishing them all.
                    if (source.isShuttingDown()) {
                        break;
                    }

                }

                // Check for shutdown request.
                if (source.isShuttingDown()) {
                    // Not running anymore.
                    break;
                }

                // Called once per completed cycle; a shutdown detected during the tasks breaks out
                // before this point.
                if (listener != null) {
                    listener.onCycleFinished();
                }

                // The short sleeps space out the four reconnect attempts; a null link is skipped
                // inside reconnectIfNeeded.
                try {
                    Thread.sleep(50);
                    reconnectIfNeeded(source.getPrimaryLink());

                    Thread.sleep(10);
                    reconnectIfNeeded(source.getSecondaryLink());

                    Thread.sleep(10);
                    reconnectIfNeeded(source.getTertiaryLink());

                    Thread.sleep(10);
                    reconnectIfNeeded(source.getQuaternaryLink());

                    Thread.sleep(10);

                    // Reached only if no sleep was interrupted; after an interruption nextRunTime
                    // keeps its old, already passed value, so the next pass starts a new cycle at
                    // once.
                    nextRunTime = curTime;
                    nextRunTime += this.runIntervalMillis;

                    if (curTime > nextNotifyTime) {
                        nextNotifyTime = curTime;
                        nextNotifyTime += this.notifyIntervalMillis;
                    }

                } catch (InterruptedException e) {
                    // Interruption here is only logged and the loop continues; catching
                    // InterruptedException leaves the thread's interrupt status cleared.
                    logger().log(Level.INFO, "[TPcmRunnableDataUpdate:run]"
                            + source.getName() + " Bład podczas odczytywania modyfikacji",
                            e);
                }
            } else {
                //czekaj jakis czas
                try {
                    // Unlike the reconnect sleeps, an interruption while idle ends the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }

            // Checked after every pass, idle ones included, so a shutdown is noticed even while
            // updates are paused.
            if (source.isShuttingDown()) {
                // Not running anymore.
                break;
            }
        }

        // Cleared so that run can be started again once the loop has ended.
        running = false;
    }

    /*
     odczytaj dane i sprawdz blad
     */
    private void processTask(ClientTask task, ChangeSet lastChange) {
        // Skip while a read of this type is still in progress.
        if (activeReads.contains(task.getType().toString())) {
			// The key is the type's toString, the same string each TrackedReadTask adds when built
			// and removes on close; a skipped type keeps its marker and is tried again next cycle.
			System.out.println("PosPremium: odczyt wstrzymany: " + task.getType().toString() );
            return;
        }
        try {
            // Building a TrackedReadTask puts the type into activeReads at once, before execute is
            // called; op stays null for PRODUCT_STOCK, so nothing is executed for that type.
            TrackedReadTask op = null;

            // Full read the first time, afterwards only changes since the last read.
            switch (task.getType()) {
                case PRODUCT:
                    if (lastProduct == null) {
                        op = new TrackedReadTask(this, source.readProducts(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readProductsSince(lastProduct), task.getType().toString());
                    }
                    break;
                case UNIT_NAME:
                    if (lastUnitName == null) {
                        op = new TrackedReadTask(this, source.readUnitNames(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readUnitNamesSince(lastUnitName), task.getType().toString());
                    }
                    break;
                case VAT_RATE:
                    if (lastVatRate == null) {
                        op = new TrackedReadTask(this, source.readVatRates(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readVatRatesSince(lastVatRate), task.getType().toString());
                    }
                    break;

                case OPERATOR:
                    if (lastOperator == null) {
                        op = new TrackedReadTask(this, source.readOperators(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readOperatorsSince(lastOperator), task.getType().toString());
                    }
                    break;

                case PAYMENT_FORM:
                    //zawsze odczytuje wszystkie formy platnosci
                    op = new TrackedReadTask(this, source.readPaymentForms(), task.getType().toString());
                    break;
                case CUSTOMER:
                    if (lastCustomer == null) {
                        op = new TrackedReadTask(this, source.readCustomers(false), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readCustomersSince(lastCustomer), task.getType().toString());
                    }
                    break;
                case CURRENCY:
                    if (lastCurrency == null) {
                        op = new TrackedReadTask(this, source.readCurrencies(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readCurrenciesSince(lastCurrency), task.getType().toString());
                    }
                    break;
                case FROZEN_RECEIPT:
                    if (lastFrozenReceipt == null) {
                        op = new TrackedReadTask(this, source.readFrozenReceipts(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readFrozenReceiptsSince(lastFrozenReceipt), task.getType().toString());
                    }
                    break;
                case PRODUCT_GROUP:
                    if (lastProductGroup == null) {
                        op = new TrackedReadTask(this, source.readProductGroups(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readProductGroupsSince(lastProductGroup), task.getType().toString());
                    }
                    break;
                case CATEGORY:
                    if (lastCategory == null) {
                        op = new TrackedReadTask(this, source.readCategories(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readCategoriesSince(lastCategory), task.getType().toString());
                    }
                    break;
                case BARCODE_FORMAT:
                    if (lastBarcodeFormat == null) {
                        op = new TrackedReadTask(this, source.readBarcodeFormats(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readBarcodeFormatsSince(lastBarcodeFormat), task.getType().toString());
                    }
                    break;
                case CUSTOMER_CARD_FORMAT:
                    if (lastCustomerCardFormat == null) {
                        op = new TrackedReadTask(this, source.readCustomerCardFormats(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readCustomerCardFormatsSince(lastCustomerCardFormat), task.getType().toString());
                    }
                    break;
                case PRODUCT_STOCK:
                    // ilość towaru na magazynie - nie
                    break;
                case DISCOUNT_LEVEL:
                    if (lastDiscountLevel == null) {
                        op = new TrackedReadTask(this, source.readDiscountLevels(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readDiscountLevelsSince(lastDiscountLevel), task.getType().toString());
                    }
                    break;
                case PCM_DEFAULT_RULE:
                    if (lastPcmDefaultRule == null) {
                        op = new TrackedReadTask(this, source.readDefaultRulesSince(lastPcmDefaultRule), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readDefaultRulesSince(lastPcmDefaultRule), task.getType().toString());
                    }
                    break;
                case CATEGORY_GROUP:
                    if (lastCategoryGroup == null) {
                        op = new TrackedReadTask(this, source.readCategoryGroups(), task.getType().toString());
                    } else {
                        op = new TrackedReadTask(this, source.readCategoryGroupsSince(lastCategoryGroup), task.getType().toString());
                    }
                    break;
                case RULE:
                    // RULE has no separate full read: lastRule is passed as is, and it is null
                    // until the first RULE read succeeds.
                    op = new TrackedReadTask(this, source.readRulesSince(lastRule), task.getType().toString());
                    break;
                default:
                    // Types not listed leave without executing anything or touching a marker.
                    return;
            }

            //wykonaj operacje odczytu danych z bazy
            if (op != null) {
                // The marker update below runs only if execute returns without throwing an
                // OperationException.
                task.execute(op, false);
            }

            // Stores this cycle's ChangeSet as the new marker of the type just read, so the next
            // cycle passes it to the incremental read.
            switch (task.getType()) {
                case PRODUCT:
                    lastProduct = lastChange;
                    // Count product reads modulo 11.
                    failureCount = failureCount == 10 ? 0 : failureCount + 1;

                    // The counter starts at 0 and the first product read moves it to 1, so the
                    // first check runs on the eleventh product read, then on every eleventh after
                    // it.
                    if (failureCount == 0) {
                        source.runPeriodicCheck();
                    }
                    break;
                case UNIT_NAME:
                    lastUnitName = lastChange;
                    break;
                case VAT_RATE:
                    lastVatRate = lastChange;
                    break;
                case OPERATOR:
                    lastOperator = lastChange;
                    break;
                case PAYMENT_FORM:
                    lastPaymentForm = lastChange;
                    break;

                case CUSTOMER:
                    lastCustomer = lastChange;
                    break;

                case CURRENCY:
                    lastCurrency = lastChange;
                    break;
                case FROZEN_RECEIPT:
                    lastFrozenReceipt = lastChange;
                    break;
                case PRODUCT_GROUP:
                    lastProductGroup = lastChange;
                    break;
                case CATEGORY:
                    lastCategory = lastChange;
                    break;

                case BARCODE_FORMAT:
                    lastBarcodeFormat = lastChange;
                    break;

                case CUSTOMER_CARD_FORMAT:
                    lastCustomerCardFormat = lastChange;
                    break;
                case DISCOUNT_LEVEL:
                    lastDiscountLevel = lastChange;
                    break;
                case PCM_DEFAULT_RULE:
                    lastPcmDefaultRule = lastChange;
                    break;
                case CATEGORY_GROUP:
                    lastCategoryGroup = lastChange;
                    break;
                case RULE:
                    lastRule = lastChange;
                    break;
                default:
                    break;
            }
        } catch (OperationException e) {
            // An OperationException while building or executing the read skips the marker update,
            // so the next cycle reads that type from the same point.
            LogManager.getLogger().log(Level.INFO, "[TPcmRunnableDataUpdate:run]"
                    + source.getName() + " Bład podczas aktualizowania danych w buforach",
                    e);
        }
    }

    /**
     * Returns the LogManager logger on each call; run and reconnectIfNeeded log through it.
     */
    AppLogger logger() {
        return LogManager.getLogger();
    }

    /**
     * Attempts one connect per link per cycle, and only when the link reports it is not connected;
     * a failure is logged and left for the next cycle.
     */
    private void reconnectIfNeeded(DatabaseLink dbc) {
        if (dbc == null) {
            return;
        }

        boolean hasToConnect = false;

        // Try to reconnect if closed.
        if (!dbc.isConnected()) {
            try {
                dbc.connect();
                // Set only after connect returns without throwing, which selects the success log
                // below.
                hasToConnect = true;
            } catch (Exception e) {
                logger().log(Level.INFO, "[TPcmRunnableDataUpdate:reconnectIfNecessary] "
                        + dbc.getName() + "Błąd podczas"
                        + " próby przywrócenia połączenia z bazą danych", e);
            }

            if (hasToConnect) {
                logger().log(Level.INFO,
                        "[TPcmRunnableDataUpdate:reconnectIfNecessary] "
                        + dbc.getName()+ "Uzyskano połączenie z bazą");
            }
        }
    }

    /**
     * Only stops new cycles from starting; a cycle already in progress still finishes its tasks,
     * and shutdown is still detected while paused.
     */
    public void pauseUpdates() {
        //stop
        this.stopRequested = true;
    }

    /**
     * If nextRunTime passed during the pause, the next cycle starts within about 100 ms.
     */
    public void resumeUpdates() {
        //start
        this.stopRequested = false;
    }

    /**
     * One marker per data type: null means the next read of that type is full; after a successful
     * read it holds the ChangeSet taken at the start of that cycle.
     */
    private ChangeSet lastProduct = null;

    private ChangeSet lastUnitName = null;

    private ChangeSet lastVatRate = null;

    private ChangeSet lastOperator = null;

    private ChangeSet lastPaymentForm = null;

    private ChangeSet lastCustomer = null;

    private ChangeSet lastCurrency = null;

    private ChangeSet lastFrozenReceipt = null;

    private ChangeSet lastProductGroup = null;

    private ChangeSet lastCategoryGroup = null;

    private ChangeSet lastCategory = null;

    private ChangeSet lastPcmDefaultRule = null;

    private ChangeSet lastBarcodeFormat = null;

    private ChangeSet lastCustomerCardFormat = null;

    private ChangeSet lastDiscountLevel = null;

    private ChangeSet lastRule = null;
}
