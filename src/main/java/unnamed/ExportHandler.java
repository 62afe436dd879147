/*
 * Declares the calls a warehouse export makes toward the head office. The has... methods say
 * whether a kind of request is pending, and the get... and next... methods read its bounds as a
 * record or ChangeSet. Each export... and send... method passes one record and returns the head
 * office's answer as a record. Every member, commit and finish included, may fail with
 * ExportException.
 */
package unnamed;

/**
 * The head office as the receiver of this station's warehouse documents and lots: its request
 * (stock documents of a period, new lots and lot settlements) and the calls that send each
 * document part, lot and settlement, returning its answer.
 */
public interface ExportHandler {

    boolean hasStockDocumentsRequest() throws ExportException;

    /** The period of the stock documents asked for (timeFrom, timeUntil). */
    DataRecord getStockDocumentsRequest() throws ExportException;

    boolean hasLotsRequest() throws ExportException;

    ChangeSet getLotsTimeUntil() throws ExportException;

    /** The next period of lot settlements asked for (timeFrom). */
    DataRecord nextLotSettlementsRequest() throws ExportException;

    void commit() throws ExportException;

    void finish() throws ExportException;

    void sendPendingDocument(DataRecord document) throws ExportException;

    /**
     * Every exportTypeNNNN method and every named export method has the same shape: one document
     * part goes in and one answer record comes back.
     */
    DataRecord exportType1001(DataRecord part) throws ExportException;

    DataRecord exportType1002(DataRecord part) throws ExportException;

    DataRecord exportType1003(DataRecord part) throws ExportException;

    DataRecord exportIssueCorrection(DataRecord part) throws ExportException;

    DataRecord exportType1005(DataRecord part) throws ExportException;

    DataRecord exportType1006(DataRecord part) throws ExportException;

    DataRecord exportType1007(DataRecord part) throws ExportException;

    DataRecord exportType1008(DataRecord part) throws ExportException;

    DataRecord exportReceipt(DataRecord part) throws ExportException;

    DataRecord exportIssue(DataRecord part) throws ExportException;

    DataRecord exportType1012(DataRecord part) throws ExportException;

    DataRecord exportType1013(DataRecord part) throws ExportException;

    DataRecord exportType1016(DataRecord part) throws ExportException;

    DataRecord exportFormula(DataRecord formula) throws ExportException;

    DataRecord exportExternalIssue(DataRecord issue) throws ExportException;

    /**
     * This is the only member that takes a handler besides its record. The LotClearResponseHandler
     * goes to the implementation along with the settlements.
     */
    DataRecord sendLotClears(DataRecord clears, LotClearResponseHandler responseHandler) throws ExportException;

    DataRecord sendLotStore(DataRecord lot) throws ExportException;
}
