/*
 * Stores the points a loyalty card earned on one receipt as a row of ReceiptLoyaltyPoints. The row
 * is keyed by the station id and receipt id that are split out of the receipt's document id.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Keeps a loyalty system's data in the database: the points a receipt's card earned
 * (ReceiptLoyaltyPoints).
 */
public class LoyaltyController {

    public void savePoints(DocumentId receiptId, String cardNumber, int points) throws RecordException {
        // split gives the station id at index 0 and the receipt id at index 1, matching the PosId
        // and ReceiptId columns.
        int[] key = PosCacheFactory.getInstance().split(receiptId);
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", key[0]));
        params.add(DbUtil.param("ReceiptId", key[1]));
        params.add(DbUtil.param("CardNumber", cardNumber));
        params.add(DbUtil.param("Points", points));
        DbUtil.execute(MainApplication.getDatabase().getSession(), "INSERT INTO ReceiptLoyaltyPoints (PosId, ReceiptId,"
                + " CardNumber, Points) VALUES (:PosId, :ReceiptId, :CardNumber, :Points)", params, "", false);
    }
}
