/*
 * Routes scanned codes to whoever can use them. A subclass supplies the device side through
 * isReady and nextBarcode. start creates the listener thread. dispatch passes each trimmed code
 * first to the registered ScannerListeners, then to the view factory's input handler. A code
 * nobody takes is queued in pending, and flushPending retries that queue later. The pending list
 * and the listener list are copy-on-write, and the flags are volatile, because they are shared
 * between the listener thread and callers on other threads.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The barcode scanner: its listener thread reads the codes of the device and hands each to the
 * receipt on the screen; a code no receipt takes waits (pending) until one does, or is dropped
 * after 20 seconds. The device's own part, how codes are read, is its driver's.
 */
public abstract class BarcodeReader {

    /**
     * Copy-on-write, so flushPending can remove a delivered item while it loops over the list's
     * snapshot.
     */
    final List<ScannedItem> pending = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a write by close on one thread is seen by any other thread that reads it.
     */
    volatile boolean closed = false;
    private BarcodeListenerThread listener = null;
    private final List<ScannerListener> scannerListeners = new CopyOnWriteArrayList<>();
    private volatile boolean locked = false;

    /** Starts the listener thread. */
    public void start() {
        // Only one listener reference is kept. A second start replaces it, and close then stops
        // only the newest one.
        listener = new BarcodeListenerThread(this);
    }

    /** Stops the listener and the device. */
    public void close() {
        closed = true;
        if (listener != null) {
            listener.requestStop();
        }
    }

    /** Whether the device has a code to read. */
    protected abstract boolean isReady();

    /** The next code of the device. */
    protected abstract String nextBarcode();

    /** Hands the code to the receipt on the screen, or keeps it pending when there is none. */
    void dispatch(String code) {
        // Null or blank codes are ignored. Every later step uses the trimmed code, so " 123 " and
        // "123" are handled alike.
        if (code == null || code.trim().isEmpty()) {
            return;
        }
        // A locked reader only logs the code. The code is not queued, so it is never delivered
        // later.
        if (locked) {
            log("zablokowany, pominięto: " + code.trim());
            return;
        }
        // The first listener that returns true consumes the code, and neither later listeners nor
        // the input handler see it.
        for (ScannerListener scannerListener : scannerListeners) {
            if (scannerListener.notifyBarcode(code.trim())) {
                return;
            }
        }
        if (!AppConfig.getViewFactory().getInputHandler().deliver(code.trim())) {
            pending.add(new ScannedItem(code.trim()));
            log("#### PENDING: " + code.trim());
        }
    }

    /** Hands the pending codes, oldest first, to the receipt on the screen while there is one. */
    void flushPending() {
        // The loop stops at the first code the handler refuses, so order is kept. With pending [A,
        // B], if A is refused then B is not tried and both stay queued.
        for (ScannedItem item : pending) {
            if (!AppConfig.getViewFactory().getInputHandler().deliver(item.code)) {
                return;
            }
            pending.remove(item);
        }
    }

    void log(String message) {
        MainApplication.getLogger().log(Level.FINE, "Czytnik kodów: " + message);
    }

    /** The listener gets each code first (e.g. the remote sale peer). */
    public void addListener(ScannerListener scannerListener) {
        scannerListeners.add(scannerListener);
    }

    public void removeListener(ScannerListener scannerListener) {
        scannerListeners.remove(scannerListener);
    }

    /** While locked, the codes read are dropped. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
