/*
 * Keeps card slips in the CardReceipt table so they can be printed later. add stores a slip's
 * lines as one text with Printed 0. getPending reads this station's unprinted slips in Id order.
 * printAllCollectedReceipts prints each of them and, if asked, marks each one printed through
 * markPrinted. Database failures in add are rethrown as printer exceptions, the only checked type
 * the print container interface declares.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The card slips kept to be printed later (table CardReceipt), until Kontrola prints the pending
 * card receipts.
 */
public class CardReceiptStore implements ICardPaymentPrintContainer {

    /** A kept slip: its id, title and lines. */
    public static final class Slip {
        /**
         * The row Id, the key markPrinted updates by.
         */
        final int id;
        final String title;
        final List<String> lines;

        Slip(int id, String title, List<String> lines) {
            this.id = id;
            this.title = title;
            this.lines = lines;
        }
    }

    @Override
    public void add(String title, List<String> lines) throws ECardPaymentPrinterException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosNumber", MainApplication.getPosNumber()));
        params.add(DbUtil.param("Title", title));
        // The lines are joined with newlines and split again in getPending with limit -1, which
        // keeps trailing empty lines: ["A", ""] is stored as "A\n" and read back as ["A", ""].
        params.add(DbUtil.param("Text", String.join("\n", lines)));
        try {
            // The station number, the database's current time and Printed 0 are stored with every
            // slip.
            DbUtil.execute(MainApplication.getDatabase().getSession(), "INSERT INTO CardReceipt (PosNumber, Title,"
                    + " Text, Created, Printed) VALUES (:PosNumber, :Title, :Text, CURRENT_TIMESTAMP, 0)", params,
                    "", false);
        } catch (DbException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /** The slips of this station not printed yet, oldest first. */
    public List<Slip> getPending() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosNumber", MainApplication.getPosNumber()));
        List<Slip> slips = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT Id, Title, Text FROM"
                + " CardReceipt WHERE PosNumber = :PosNumber AND Printed = 0 ORDER BY Id", params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                slips.add(new Slip(row.getInt("Id"), row.getString("Title"),
                        Arrays.asList(row.getString("Text").split("\n", -1))));
            }
        } finally {
            // The cursor is closed even when reading a row fails.
            rows.close();
        }
        // The list is empty when nothing is pending.
        return slips;
    }

    public void markPrinted(Slip slip) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // Only the row with this Id is updated; no station check is needed because the Id
        // identifies it.
        params.add(DbUtil.param("Id", slip.id));
        DbUtil.execute(MainApplication.getDatabase().getSession(), "UPDATE CardReceipt SET Printed = 1 WHERE Id = :Id",
                params, "", false);
    }

    /**
     * Prints each kept slip of this station, oldest first, on the printer (null: the program's card
     * slip printer), each marked printed when markPrinted.
     */
    public void printAllCollectedReceipts(boolean markPrinted, ICardPaymentPrinter printer)
            throws ECardPaymentPrinterException {
        // A null printer means the program's card slip printer.
        ICardPaymentPrinter target = printer != null ? printer : MainApplication.getCardPaymentPrinter();
        for (Slip slip : getPending()) {
            // Each slip is marked right after it prints, so if printLines throws, the slips
            // already printed stay marked and the failed one and the rest stay pending. Without
            // markPrinted every call prints the same slips again.
            target.printLines(slip.title, slip.lines);
            if (markPrinted) {
                markPrinted(slip);
            }
        }
    }
}
