/*
 * Contract between the data exchange and the station's warehouse store. Export lists changed
 * documents, lots and settlements, then fetches each document part by part and records the last
 * part sent. Import saves a header first and uses the DocumentId it returns for items, lot
 * removal, status and stock booking.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.pos72db.ProgramParameter;

/**
 * The warehouse documents of this station and their lots, as the data exchange sends and takes
 * them: a document goes out in numbered parts, and the last part sent is kept, so that an
 * interrupted export resumes after it.
 */
public interface ExportCursor {

    // --- export ---

    /** The stock documents changed in the period: Docid, Type, ExternalId, IsPending. */
    DeviceIterator getStockDocuments(ChangeSet from, ChangeSet until) throws ExportException;

    /**
     * Lots not yet given an external id, created up to until.
     */
    DeviceIterator getNewLots(ChangeSet until) throws ExportException;

    /**
     * Lot settlements whose LastUpdate lies within the period, bounds included.
     */
    DeviceIterator getLotSettlements(ChangeSet from, ChangeSet until) throws ExportException;

    /** -2 when no part went out yet, -1 when the whole document did, else the last part sent. */
    int getLastExportedPart(DocumentId documentId) throws ExportException;

    /**
     * Records part as the last one sent, creating the record when the document has none.
     */
    void setLastExportedPart(DocumentId documentId, int part) throws ExportException;

    /** A part of the document (its items from part times the part size); LastPart tells the last. */
    DataRecord getDocumentPart(DocumentId documentId, int part, boolean withIndexes) throws ExportException;

    /**
     * Stores the pending flag that getStockDocuments reports as IsPending.
     */
    void setPendingState(DocumentId documentId, int pending) throws ExportException;

    void setExternalId(DocumentId documentId, String externalId) throws ExportException;

    void assignExternalId(DocumentId documentId, String externalId, ChangeSet change) throws ExportException;

    /**
     * Stores the head-office id of a lot so that getNewLots no longer lists it.
     */
    void setLotExternalId(Integer lotId, String externalId) throws ExportException;

    // --- parameters ---

    String getParameter(ProgramParameter parameter) throws ExportException;

    void setParameter(String name, String value) throws ExportException;

    /** The local parameters by name. */
    HashMap<String, String> getParameters() throws ExportException;

    // --- import ---

    void importDocumentComment(DataRecord comment) throws ExportException;

    /** The id of the station of the head office's station id, or null. */
    Integer resolvePosId(String externalId) throws ExportException;

    /** Saves a contract; ContractId of it. */
    DataRecord importContract(DataRecord contract) throws ExportException;

    void importContractItems(DocumentId contractId, RecordArray items) throws ExportException;

    /**
     * In ExchangeWarehouse, true for an unknown document or one none of whose lots has been
     * cleared.
     */
    boolean canChangeWarehouse(int documentType, String externalId) throws ExportException;

    DataRecord findDocumentByExternalId(String externalId) throws ExportException;

    /**
     * Saves the header of a document of the head office. Null when the document exists and may
     * not change; PominDokument when it is skipped; else DocId, Type and the state of the document.
     */
    DataRecord importDocumentHeader(DataRecord header, boolean changeWarehouse, int beforeDays, AppLogger logger,
            DataRecord options, boolean withLots) throws ExportException;

    /**
     * In ExchangeWarehouse, 1 when the document already has items with an ExternalId, else 0.
     */
    int getItemMappingMode(DocumentId documentId) throws ExportException;

    /** The position of each item of the document by its ExternalId. */
    HashMap<String, Integer> getItemMapping(DocumentId documentId) throws ExportException;

    /** Saves the items; the positions saved. */
    Set<Integer> importDocumentItems(DocumentId documentId, int documentType, int mappingMode, RecordArray items,
            int deliveryInTransit, HashMap<String, Integer> mapping, boolean withLots) throws ExportException;

    /**
     * Deletes the lots of the given items of the document.
     */
    void removeUnusedLots(DocumentId documentId, HashSet<Integer> positions, AppLogger logger) throws ExportException;

    void setDocumentStatus(DocumentId documentId, int status) throws ExportException;

    boolean isDocumentMoveDisabled() throws ExportException;

    /**
     * Books the document into stock once; ExchangeWarehouse skips documents whose status is
     * already 2.
     */
    void moveDocument(DocumentId documentId) throws ExportException;

    /**
     * Saves a lot of the head office under its external id.
     */
    void importLot(DataRecord lot, AppLogger logger) throws ExportException;
}
