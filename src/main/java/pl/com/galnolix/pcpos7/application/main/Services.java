package pl.com.galnolix.pcpos7.application.main;

import unnamed.CachedClientService;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.ReceiptType;
import unnamed.SafeDocument;
import unnamed.SafeDocumentException;

/**
 * The CRM and service facade: the CRM database, the client, item, price and stock services and
 * the cash documents.
 */
public final class Services {

    private Services() {
    }

    /** The CRM database. */
    public static DbSession getCrmDatabase() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The schema of the CRM database. */
    public static String getCrmSchema() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CachedClientService getCachedClientService() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static ItemService getItemService() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static PriceService getPriceService() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static StockService getStockService() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Opens the named database. */
    public static DbSession openDatabase(String name) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /**
     * A new cash document of the kind (SafeDocument.create).
     *
     * @throws SafeDocumentException when there is no active currency or cash payment form
     */
    public static SafeDocument createCashDocument(ReceiptType type, MainApplication.DocumentStore store,
            DataRecord settings, boolean safe, boolean print) throws SafeDocumentException {
        return SafeDocument.create(type, MainApplication.getDatabase().getSession());
    }

    /** The item data of the CRM panels. */
    public interface ItemService {
    }

    /** The prices of the CRM panels. */
    public interface PriceService {
    }

    /** The stock levels of the CRM panels. */
    public interface StockService {
    }
}
