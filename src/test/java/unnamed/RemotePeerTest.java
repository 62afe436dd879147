/*
 * Starts the whole program against a fresh database with the remote peer, a scale read from a
 * file, a TCP scanner and a LAN card terminal enabled, then acts as the peer: it sends requests
 * and awaits replies by name. start picks free ports, two for the peer's read and write
 * connections, written to Konfig, and one on which the terminal calls back. Amounts travel as
 * whole hundredths, so 4.00 is sent as 400. The ordered tests share one session and database: the
 * first finishes a cash receipt and the second a card receipt. The third expects its refusals,
 * cancellations and failures to leave the count of finished receipts at those two.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.await;
import static unnamed.Ui.freePort;
import static unnamed.Ui.addOperator;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.posvimana.VimanaMessage;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import stubs.ElavonTerminal;
import stubs.TcpScanner;
import stubs.VimanaPeer;

/**
 * The remote sale peer (VimClient) as the program starts it with [Vimana] Enabled: the stand-in
 * peer logs a cashier in, scans items (a weighed one from the scale, one with an age check), pays
 * in cash or by card on the LAN terminal's stand-in, and the receipt is stored and printed; the
 * peer's other requests and their error replies.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemotePeerTest {

    /**
     * A JUnit temporary directory that holds the printer and scale files.
     */
    @TempDir
    static Path dir;

    private String url;
    private VimanaPeer peer;
    /**
     * The file the program prints to, read back to check printouts.
     */
    private Path printer;
    private Path scale;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER");
        int read = freePort();
        int write = freePort();
        int callback = freePort();
        String terminalAddress = "127.0.0." + ThreadLocalRandom.current().nextInt(2, 250);
        new ElavonTerminal("4111111111111111", 10000, callback).start(terminalAddress);
        // Seeds Ser with Waga 1, Piwo with MinAge 18 and Chleb at VAT rate 2, whose letter is
        // NULL, for use in the third test; it also adds cash and card payment forms and receipt
        // numbering PA/{COUNTER}.
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny) VALUES ('100', 'Mleko', 4.00, 0, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny, Waga) VALUES ('200', 'Ser', 10.00, 0, 1, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny, MinAge) VALUES ('300', 'Piwo', 5.00, 0, 1, 1, 18);"
                + "INSERT INTO VatRate VALUES (2, '8%', 8, NULL, 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny) VALUES ('400', 'Chleb', 3.00, 0, 2, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive, CardPaymentService) VALUES ('Karta', 1, 0, 1, 'Elavon2');"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('RECEIPT', 'PA/{COUNTER}');"
                + "INSERT INTO Konfig VALUES ('Vimana', 'PortRead', '" + read + "');"
                + "INSERT INTO Konfig VALUES ('Vimana', 'PortWrite', '" + write + "')", DbUtil.newParams(), "", true);
        peer = new VimanaPeer(read, write, true);
        printer = dir.resolve("printer.txt");
        scale = dir.resolve("scale.txt");
        // The file's content is the weight the program reads: 0.500 here, emptied in the third
        // test.
        Files.writeString(scale, "0.500\n");
        Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString(), "Scanner/Device", "stubs.TcpScanner",
                "Scanner/Port", "0", "Vimana/Enabled", "true", "Scale/Device", "stubs.FileScale", "Scale/Input",
                scale.toString(), "CardPayment/Services", "Elavon2", "Elavon2/EL2_IP", terminalAddress,
                "Elavon2/EL2_ServerPort", String.valueOf(callback)));
        // Called only after Ui.start has started the program with the peer enabled in its
        // settings.
        peer.accept();
    }

    /**
     * Counts finished receipts (IsPending = 0) that meet the given condition, which is pasted into
     * the SQL unchanged; the query runs through await under the label receipts.
     */
    private long documents(String where) throws Exception {
        return await("receipts", () -> DbUtil.querySingle(TestDb.open(url),
                "SELECT COUNT(*) AS N FROM Receipt WHERE IsPending = 0 AND " + where, DbUtil.newParams(), null, true))
                .getLong("N");
    }

    /** The reply of a request about a line, and the receipt's totals sent after it. */
    private VimanaMessage[] lineChanged(String reply, String request, String... args) throws Exception {
        // Both replies are awaited in turn, so the caller gets the pair for this one request.
        peer.send(request, args);
        return new VimanaMessage[] {peer.await(reply), peer.await("VimGetReceiptSummaryResponse")};
    }

    @Test
    @Order(1)
    void aCustomerScansPaysInCashAndTheReceiptIsStoredAndPrinted() throws Exception {
        // Scans 100, 999, 200 and 300 as cashier kasa; 999 is unknown, so three lines and one
        // NotFound error result.
        peer.shop("1", "kasa", "1", List.of("100", "999", "200", "300"));

        assertEquals(3, peer.lines.size());
        // Ser is weighed: 0.500 from the scale at 10.00 gives basePrice 500, that is 5.00.
        assertEquals("500", peer.lines.get(1).get("weight"));
        assertEquals("500", peer.lines.get(1).get("basePrice"));
        assertEquals(1, peer.errors.size());
        assertEquals("NotFound", peer.errors.get(0).get("error"));
        // 4.00 + 5.00 + 5.00 = 14.00, sent as 1400.
        assertEquals("1400", peer.summary.get("total"));
        // The stored VAT follows from the gross: 14.00 x 23 / 123 = 2.617, rounded to 2.62, while
        // the lines' rounded VATs add up to 2.61.
        assertNotNull(peer.closed);
        // the VAT of the rate's gross 14.00, not the sum of the lines' 0.75 + 0.93 + 0.93
        assertEquals(1, documents("TotalBrutto = 14 AND ReceiptId IN (SELECT ReceiptId FROM ReceiptVat"
                + " WHERE TotalVat = 2.62)"));
        // Read as UTF-8 because the cash form's name has a non-ASCII letter.
        String printed = Files.readString(printer, StandardCharsets.UTF_8);
        assertTrue(printed.contains("Mleko") && printed.contains("Piwo") && printed.contains("Gotówka"), printed);
    }

    @Test
    @Order(2)
    void theLinesAreChangedVoidedAndPaidByCard() throws Exception {
        // Opens a new transaction as kasa; the answer to fetchPaymentResult must be a receipt
        // response.
        peer.send("startTransaction", "1", "kasa");
        peer.await("SessionStatus");
        peer.send("fetchPaymentResult");
        assertNotNull(peer.await("VimReceiptResponse"));
        peer.send("processBarcode", "100");
        peer.await("VimGetReceiptSummaryResponse");
        // a quantity of 3 (sent times 100), then 10% off the line, then 1.00 off the receipt
        assertEquals("1200", lineChanged("VimSetItemQuantityResponse", "processCardReport", "100", "300")[0].get("value"));
        // 120 is 10% of the line's 1200 (3 x 4.00).
        assertEquals("120", lineChanged("VimSetItemDiscountResponse", "processCardReceipt", "100", "2", "10")[0]
                .get("discountAmount"));
        // Takes 1.00 off the receipt: the total becomes 1200 - 100 = 1100, with totalDiscount 100.
        peer.send("sendCardTransaction", "1", "100");
        VimanaMessage summary = peer.await("VimGetReceiptSummaryResponse");
        assertEquals("1100", summary.get("total"));
        assertEquals("100", summary.get("totalDiscount"));
        // Changing the quantity of 555, a code not on the receipt, fails with success false.
        assertEquals("false", lineChanged("VimSetItemQuantityResponse", "processCardReport", "555", "100")[0]
                .get("success"));

        peer.send("processBarcode", "300");
        peer.await("VimGetReceiptSummaryResponse");
        // Voiding the 300 just scanned brings the total back to 1100.
        peer.send("processCardCancel", "300");
        assertEquals("1100", peer.await("VimGetReceiptSummaryResponse").get("total"));

        peer.send("confirmCardTransaction", "123");
        // 123 is answered with an ErrorMessage whose operation is Unknown; the number sent next
        // comes back as nip in the customer reply.
        assertEquals("Unknown", peer.await("ErrorMessage").get("operation"));
        peer.send("confirmCardTransaction", "5260250274");
        peer.send("handleScannerMode", "false", "Firma ABC");
        VimanaMessage customer = peer.await("VimCustomerResponse");
        assertEquals("5260250274", customer.get("nip"));

        peer.send("processCardPayment", "2", "2", "0");
        // Awaiting ErrorMessage as well means a failed payment shows its encoded text in the
        // assertion instead of a timeout.
        VimanaMessage tender = peer.await("VimTenderResponse", "ErrorMessage");
        assertEquals("1100", tender.get("amount"), tender.encode());
        assertEquals("Karta", tender.get("tenderName"));
        assertNotNull(peer.await("VimCloseReceiptOkResponse"));
        // The stored receipt totals 11.00 and points through TaxPayerId to the customer with that
        // tax id.
        assertEquals(1, documents("TotalBrutto = 11 AND TaxPayerId IN (SELECT CustomerId FROM Customer"
                + " WHERE TaxId = '5260250274')"));
        assertTrue(Files.readString(printer, StandardCharsets.UTF_8).contains("NIP nabywcy: 5260250274"));
    }

    @Test
    @Order(3)
    void anAgeRefusedAWeightNotReadAndACancelledReceiptEndAsTheCodeEndsThem() throws Exception {
        // With ageConfirmed false the peer refuses Piwo's age check, and the sale ends with
        // SellingItem and Weryfikacja odrzucona.
        peer.ageConfirmed = false;
        peer.send("processBarcode", "300");
        VimanaMessage refused = peer.await("ErrorMessage");
        assertEquals("SellingItem", refused.get("operation"));
        assertEquals("Weryfikacja odrzucona", refused.get("message"));

        // An empty scale file gives no weight, so the weighed Ser is answered with NeedWeight.
        Files.writeString(scale, "");
        peer.send("processBarcode", "200");
        assertEquals("NeedWeight", peer.await("ErrorMessage").get("error"));

        peer.send("processBarcode", "100");
        assertEquals("400", peer.await("VimGetReceiptSummaryResponse").get("total"));
        // readCardTotals ends in a cancel reply, and the next summary total is 0, so Mleko's
        // receipt is dropped.
        peer.send("readCardTotals");
        assertNotNull(peer.await("VimResponseCancelOk"));
        peer.send("sendStatus");
        assertEquals("0", peer.await("VimGetReceiptSummaryResponse").get("total"));
        // a code asked about, and one scanned at the station, go to the peer's receipt
        peer.send("setForwardMode", "300", "true");
        // Asking about 300 returns its name and its price of 5.00 as 500.
        VimanaMessage info = peer.await("VimProductInfoResponse");
        assertEquals("Piwo", info.get("name"));
        assertEquals("500", info.get("price"));
        peer.send("setForwardMode", "", "false");
        // Writes one line to the scanner's port; try-with-resources closes the socket right after,
        // and the scanned 100 brings the peer's total to 4.00.
        try (Socket scanner = new Socket(InetAddress.getLoopbackAddress(),
                ((TcpScanner) MainApplication.getScanner()).getPort())) {
            scanner.getOutputStream().write("100\n".getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals("400", peer.await("VimGetReceiptSummaryResponse").get("total"));
        // a line the fiscal printer refuses (its VAT rate has no letter): the payment stays, the error comes back
        peer.send("processBarcode", "400");
        peer.await("VimGetReceiptSummaryResponse");
        // Paying 700 = 4.00 + 3.00 gets a tender reply first and the FiscalError after it.
        peer.send("processCardPayment", "1", "1", "700");
        peer.await("VimTenderResponse");
        assertEquals("FiscalError", peer.await("ErrorMessage").get("operation"));

        // Operation 105 is not handled and comes back as Nieobsługiwana operacja 105.
        peer.send("runOperation", "105");
        assertEquals("Nieobsługiwana operacja 105", peer.await("ErrorMessage").get("message"));
        // The check's id 7 is echoed in the reply with result true.
        peer.send("sendCheckResult", "kasa", "1", "7");
        VimanaMessage check = peer.await("CheckReply");
        assertEquals("7", check.get("requestId"));
        assertEquals("true", check.get("result"));
        // Only the two receipts closed in the earlier tests count; none of this test's receipts
        // ends as finished.
        assertEquals(2, documents("1 = 1"));
    }
}
