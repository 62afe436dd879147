/*
 * Collects a card terminal's day report through setters and addTransaction, then turns it into one
 * of two outputs: saveXML writes a DailyReport element with one Transaction element per added
 * transaction, and getAsPrintableData builds the lines the printer prints, with the totals. Both
 * outputs read the same shared fields and list the transactions in the order they were added. Both
 * call format on the report's date, and saveXML also calls it on each transaction's date, so those
 * dates must be set before either output is asked for.
 */
package pl.com.galnolix.cardpayment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.ChangeSet;

/**
 * The day report (settlement) of a card terminal: the terminal's ids and the transactions it
 * reported, saved as XML and printed.
 */
public class TCardPaymentDailyReportData {

    /** The kind of a reported transaction. */
    public enum TransactionType {
        SALE, SALE_CANCEL, REFUND, UNKNOWN
    }

    /** One transaction of the report. */
    public static class TDailyReportTransaction {
        private String cardNumber = "";
        /**
         * No default, unlike the other fields: saveXML formats it for every transaction.
         */
        private ChangeSet date;
        /**
         * UNKNOWN is the default, and getAsPrintableData adds it to neither total, though it still
         * lists it and counts it.
         */
        private TransactionType type = TransactionType.UNKNOWN;
        private String transactionNumber = "";
        private String cardName = "";
        private String authorizationCode = "";
        private String currencyName = "";
        /**
         * Both amounts start at Amount.ZERO, so a transaction without an amount set adds nothing
         * to the totals and still formats.
         */
        private CashbackAmount amount = Amount.ZERO;
        private CashbackAmount cashback = Amount.ZERO;

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setDate(ChangeSet date) {
            this.date = date;
        }

        public void setType(TransactionType type) {
            this.type = type;
        }

        public void setTransactionNumber(String transactionNumber) {
            this.transactionNumber = transactionNumber;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public void setAuthorizationCode(String authorizationCode) {
            this.authorizationCode = authorizationCode;
        }

        public void setCurrencyName(String currencyName) {
            this.currencyName = currencyName;
        }

        public void setAmount(CashbackAmount amount) {
            this.amount = amount;
        }

        public void setCashback(CashbackAmount cashback) {
            this.cashback = cashback;
        }
    }

    /** The report laid out in lines, as the printer prints it. */
    public static class TEFTDailyReportPrintableData {
        private final List<String> lines;

        TEFTDailyReportPrintableData(List<String> lines) {
            this.lines = lines;
        }

        public List<String> getLines() {
            return lines;
        }
    }

    private ChangeSet date;
    private String mid = "";
    private String tid = "";
    private String receiptBegin = "";
    private String receiptEnd = "";
    /**
     * Kept in the order of addTransaction, duplicates included; both outputs walk this list.
     */
    private final List<TDailyReportTransaction> transactions = new ArrayList<TDailyReportTransaction>();

    public void setDate(ChangeSet date) {
        this.date = date;
    }

    public void setMID(String mid) {
        this.mid = mid;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setReceiptBegin(String receiptBegin) {
        this.receiptBegin = receiptBegin;
    }

    public void setReceiptEnd(String receiptEnd) {
        this.receiptEnd = receiptEnd;
    }

    public void addTransaction(TDailyReportTransaction transaction) {
        transactions.add(transaction);
    }

    /** Writes the report as XML to the file (its directory is made when missing). */
    public void saveXML(String file) throws IOException {
        List<String> xml = new ArrayList<String>();
        xml.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The date is formatted rather than escaped; the ids go through escape because they sit
        // inside double-quoted attributes.
        xml.add("<DailyReport Date=\"" + date.format("yyyy-MM-dd HH:mm:ss") + "\" MID=\"" + escape(mid)
                + "\" TID=\"" + escape(tid) + "\" ReceiptBegin=\"" + escape(receiptBegin) + "\" ReceiptEnd=\""
                + escape(receiptEnd) + "\">");
        for (TDailyReportTransaction t : transactions) {
            // The type is written by its enum name (for example SALE_CANCEL), and the amount and
            // cashback are formatted with the pattern "0.00".
            xml.add("  <Transaction Type=\"" + t.type + "\" Number=\"" + escape(t.transactionNumber) + "\" Date=\""
                    + t.date.format("yyyy-MM-dd HH:mm:ss") + "\" Card=\"" + escape(t.cardName) + "\" CardNumber=\""
                    + escape(t.cardNumber) + "\" AuthorizationCode=\"" + escape(t.authorizationCode) + "\" Currency=\""
                    + escape(t.currencyName) + "\" Amount=\"" + t.amount.format("0.00") + "\" Cashback=\""
                    + t.cashback.format("0.00") + "\"/>");
        }
        xml.add("</DailyReport>");
        // Making the path absolute gives a bare name such as "report.xml" the working directory as
        // its parent, so createDirectories gets a parent to work with.
        Path path = Paths.get(file).toAbsolutePath();
        Files.createDirectories(path.getParent());
        // Files.write with no options creates the file or truncates an existing one, then writes
        // each string as a line in UTF-8.
        Files.write(path, xml, StandardCharsets.UTF_8);
    }

    /**
     * The report with a line for each transaction and the totals of sales (less their cancellations)
     * and refunds.
     */
    public TEFTDailyReportPrintableData getAsPrintableData() {
        List<String> lines = new ArrayList<String>();
        lines.add("RAPORT DOBOWY TERMINALA");
        lines.add("Data: " + date.format("yyyy-MM-dd HH:mm:ss"));
        lines.add("TID: " + tid + "  MID: " + mid);
        lines.add("Transakcje: " + receiptBegin + " - " + receiptEnd);
        // Cancellations are taken off sales and refunds are kept apart: SALE 100.00, SALE_CANCEL
        // 30.00 and REFUND 20.00 give sales 70.00 and refunds 20.00. Cashback counts in neither
        // total.
        CashbackAmount sales = Amount.ZERO;
        CashbackAmount refunds = Amount.ZERO;
        for (TDailyReportTransaction t : transactions) {
            lines.add(t.transactionNumber + " " + t.type + " " + t.cardName + " " + t.cardNumber + " "
                    + t.authorizationCode + " " + t.amount.format("0.00") + " " + t.currencyName);
            if (t.type == TransactionType.SALE) {
                sales = sales.add(t.amount);
            } else if (t.type == TransactionType.SALE_CANCEL) {
                sales = sales.subtract(t.amount);
            } else if (t.type == TransactionType.REFUND) {
                refunds = refunds.add(t.amount);
            }
        }
        lines.add("Sprzedaż: " + sales.format("0.00"));
        lines.add("Zwroty: " + refunds.format("0.00"));
        // The count covers every transaction, whatever its type.
        lines.add("Liczba transakcji: " + transactions.size());
        return new TEFTDailyReportPrintableData(lines);
    }

    private static String escape(String text) {
        // "&" is replaced first so that the entities added after it are not escaped again: "a<b"
        // becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
