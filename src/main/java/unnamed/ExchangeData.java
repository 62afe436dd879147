/*
 * Implementations are locked while an export runs and unlocked after it. In between, the export
 * reports the numbers its documents, shift clearings and daily reports start from, and each step
 * and progress count.
 */
package unnamed;

/**
 * The range of the records an export takes and the receiver of its steps: it is locked while
 * an export runs and unlocked after it.
 */
public interface ExchangeData {

    void unlock();

    void release();

    void onImportStarted();

    void onImportFinished();

    void setFirstDocument(int sysNo);

    void setFirstCashierClearing(int sysNo);

    void setFirstDailyReport(int sysNo);

    void notifyStep(ExportStep step);

    void notifyProgress(ProgressKind progress, int value);
}
