/*
 * Runs the application with PosNCR enabled and plays the self-checkout lane with NcrLane, which
 * takes the program's connection on a loopback address and exchanges XML messages with it. A
 * VoucherServer reads voucher numbers and values from vouchers.txt, and an ElavonTerminal handles
 * card tenders. The ordered tests share one connection, one sign-on and one printer file: a basket
 * paid by card, bad frames and a reconnect, vouchers, change, and a question answered without
 * confirmation. messagesOfTheLane has no @Order, so OrderAnnotation runs it after the ordered
 * ones; it checks Message parsing and serializing with no connection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.addOperator;
import static unnamed.Ui.await;
import static unnamed.Ui.freePort;

import java.net.InetAddress;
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

import stubs.ElavonTerminal;
import stubs.NcrLane;
import stubs.VoucherServer;

/**
 * The self-checkout lane as the program serves it with [PosNCR] Enabled: the stand-in lane signs a
 * cashier on, scans items (one weighed, one unknown) and pays by card on the LAN terminal's
 * stand-in, asks for the fiscal report; a voucher the voucher service's stand-in takes once; the handshake, the frames the program cannot read, the
 * lane's messages and a dropped connection.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LaneTest {

    @TempDir
    static Path dir;

    private String url;
    private NcrLane lane;
    private Path printer;

    @BeforeAll
    void start() throws Exception {
        // A fresh database URL, so receipt counts start from none.
        url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER");
        int callback = freePort();
        String terminalAddress = "127.0.0." + ThreadLocalRandom.current().nextInt(2, 120);
        String laneAddress = "127.0.0." + ThreadLocalRandom.current().nextInt(130, 250);
        new ElavonTerminal("4111111111111111", 10000, callback).start(terminalAddress);
        // Ser is weighed (Waga 1) and Piwo has a minimum age of 18. Bon is a form without change
        // bound to the 'Bony' service. The PosNCR rows point the program at the lane's address and
        // name the card service and the pick list directory and language.
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny) VALUES ('100', 'Mleko', 4.00, 0, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny, Waga) VALUES ('200', 'Ser', 10.00, 0, 1, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny, MinAge) VALUES ('300', 'Piwo', 5.00, 0, 1, 1, 18);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive, CardPaymentService) VALUES ('Karta', 1, 0, 1, 'Elavon2');"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive, CardPaymentService) VALUES ('Bon', 4, 0, 1, 'Bony');"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('RECEIPT', 'PA/{COUNTER}');"
                + "INSERT INTO Konfig VALUES ('PosNCR', 'IPServerAddress', '" + laneAddress + "');"
                + "INSERT INTO Konfig VALUES ('PosNCR', 'HeartBeatTimeout', '1');"
                + "INSERT INTO Konfig VALUES ('PosNCR', 'CardPaymentService', 'Elavon2');"
                + "INSERT INTO Konfig VALUES ('PosNCR', 'PickUpListXmlDir', '" + dir.resolve("picklist") + "');"
                + "INSERT INTO Konfig VALUES ('PosNCR', 'PickUpListLang', '0415')", DbUtil.newParams(), "", true);
        lane = new NcrLane(InetAddress.getByName(laneAddress), 5051, 5050);
        int vouchers = freePort();
        // Voucher 12345 is worth 3.00 and 67890 is worth 5.00.
        Files.writeString(dir.resolve("vouchers.txt"), "12345;3.00\n67890;5.00\n");
        new VoucherServer(dir.resolve("vouchers.txt")).start("localhost", vouchers);
        printer = dir.resolve("printer.txt");
        Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString(), "PosNCR/Enabled", "true",
                "CardPayment/Services", "Elavon2", "Elavon2/EL2_IP", terminalAddress, "Elavon2/EL2_ServerPort",
                String.valueOf(callback), "Vouchers/Port", String.valueOf(vouchers)));
        // Called after Ui.start, since the program makes the connection; the handshake this
        // receives is checked in the first test.
        lane.accept();
    }

    @Test
    @Order(1)
    void aCustomerScansPaysByCardAndTheReceiptIsStoredAndPrinted() throws Exception {
        // The handshake must be exactly these bytes, on the first connection and after the
        // reconnect in test 2.
        assertArrayEquals(new byte[] {11, 0, 0, 0, 2, 0, 0, 0, -1, 0, -79}, lane.handshake);
        lane.send("Initialize");
        assertEquals("LN101", lane.await("InitializationComplete").get("LaneNumber"));
        lane.send("SignOn", "UserId=kasa", "Password=1", "LaneNumber=1");
        assertNull(lane.await("SignOn").get("Message.1"));
        // The first item starts a normal transaction. 500 for Weight gives an ExtendedPrice of
        // 500, 0.5 × 10.00 in grosze.
        lane.send("Item", "UPC=200", "Weight=500");
        assertEquals("normal", lane.await("StartTransaction").get("Type"));
        lane.await("Totals");
        // An unknown code gets an exception and adds no line, so three lines remain at the end.
        lane.send("Item", "UPC=999");
        assertEquals("1", lane.await("ItemException").get("NotFound"));
        for (String code : List.of("100", "300")) {
            lane.send("Item", "UPC=" + code);
            lane.await("Totals");
        }
        // Tenders the whole balance the last Totals message reported.
        lane.send("Tender", "TenderType=Credit", "Amount=" + lane.totals.get("BalanceDue"));
        // 1400 is 5.00 + 4.00 + 5.00 for Ser, Mleko and Piwo, in grosze.
        assertEquals("1400", lane.await("TenderAccepted", "TenderException").get("Amount"));
        lane.await("EndTransaction");

        assertEquals(3, lane.lines.size());
        assertEquals("500", lane.lines.get(0).get("Weight"));
        assertEquals("500", lane.lines.get(0).get("ExtendedPrice"));
        // The third line is Piwo, which carries its minimum age.
        assertEquals("18", lane.lines.get(2).get("Age"));
        assertEquals("0", lane.totals.get("BalanceDue"));
        assertEquals("1400", lane.totals.get("TotalAmount"));
        // Polls the database until the finished receipt of 14 is stored.
        assertEquals(1, (long) await("receipt", () -> DbUtil.querySingle(TestDb.open(url),
                "SELECT COUNT(*) AS N FROM Receipt WHERE IsPending = 0 AND TotalBrutto = 14", DbUtil.newParams(), null,
                true)).getLong("N"));
        String printed = Files.readString(printer, StandardCharsets.UTF_8);
        assertTrue(printed.contains("Mleko") && printed.contains("Ser") && printed.contains("Karta"), printed);
        // The pick list written for language 0415 holds the weighed Ser and leaves out Mleko.
        String pickList = Files.readString(dir.resolve("picklist").resolve("PickList_0415.xml"));
        assertTrue(pickList.contains("UPC=\"200\"") && !pickList.contains("Mleko"), pickList);

        // the operator's reports: the first, the fiscal daily report, confirmed
        lane.send("Command", "Command.1=PosButton7Pressed");
        await("daily report", () -> Files.readString(printer, StandardCharsets.UTF_8).contains("RAPORT DOBOWY") ? 1 : null);
    }

    @Test
    @Order(2)
    void aFrameNotReadAndADroppedConnectionLeaveTheLaneServed() throws Exception {
        // An unfinished XML frame and a million zero bytes are sent raw; the requests that follow
        // must still be answered.
        lane.sendRaw("<message name=".getBytes(StandardCharsets.UTF_8));
        lane.sendRaw(new byte[1000000]);
        lane.send("RequestPosState");
        assertEquals("inactive", lane.await("PosState").get("State"));
        // A wrong password is refused with a message, and the right one validates with level 1.
        lane.send("SignOn", "UserId=kasa", "Password=2", "LaneNumber=1");
        assertEquals("Nieprawidlowy login lub haslo", lane.await("SignOn").get("Message.1"));
        lane.send("ValidateUserId", "UserId=kasa", "Password=1");
        assertEquals("1", lane.await("ValidateUserId").get("AuthenticationLevel"));

        // After the connection is dropped, the program must connect again and repeat the same
        // handshake.
        lane.drop();
        lane.accept();
        assertArrayEquals(new byte[] {11, 0, 0, 0, 2, 0, 0, 0, -1, 0, -79}, lane.handshake);
        lane.send("Initialize");
        assertEquals("30000", lane.await("InitializationComplete").get("HeartbeatTimeout"));
    }

    @Test
    @Order(3)
    void aVoucherIsTakenOnceByItsService() throws Exception {
        // Signs on again on the new connection before scanning.
        lane.send("SignOn", "UserId=kasa", "Password=1", "LaneNumber=1");
        lane.await("SignOn");
        lane.send("Item", "UPC=100");
        lane.await("Totals");
        List<String> told = new java.util.ArrayList<>();
        for (int time = 0; time < 2; time++) {
            // the voucher form chosen, then the voucher's number scanned
            lane.answers.add("Data.1=0");
            lane.answers.add("Data.1=12345");
            lane.send("Tender", "TenderType=Tender21", "Amount=0");
            Map<String, String> answer = lane.await("TenderAccepted", "TenderException");
            // Keeps the amount if the tender was accepted and the message if it was refused.
            told.add(answer.get("name").equals("TenderAccepted") ? answer.get("Amount") : answer.get("Message.1"));
        }
        // The first use takes 3.00 (300); the second is refused as already used.
        assertEquals(List.of("300", "Blad podczas akceptacji platnosci: Bon 12345 został juz wykorzystany"), told);
        // 4.00 − 3.00 leaves 100 due.
        assertEquals("100", lane.totals.get("BalanceDue"));
    }

    @Test
    @Order(4)
    void aVoucherWorthMoreThanIsDueOfAFormWithoutChangeGivesNone() throws Exception {
        lane.answers.add("Data.1=0");
        lane.answers.add("Data.1=67890");
        lane.send("Tender", "TenderType=Tender21", "Amount=0");
        // Voucher 67890 is worth 5.00, yet only the 1.00 due is taken, and the Bon form allows no
        // change.
        assertEquals("100", lane.await("TenderAccepted", "TenderException").get("Amount"));
        lane.await("EndTransaction");
        // The receipt total of 4.00; no 'Reszta' may appear anywhere in the printer output.
        String printed = printedOnceItHas("SUMA PLN 4.00");
        assertFalse(printed.contains("Reszta"), printed);
    }

    @Test
    @Order(5)
    void theChangeOfACardPaymentIsPrintedInGrosze() throws Exception {
        lane.send("Item", "UPC=100");
        lane.await("Totals");
        // Mleko is 4.00 and 500 is tendered by card, which leaves 1.00 of change.
        lane.send("Tender", "TenderType=Credit", "Amount=500");
        lane.await("TenderAccepted", "TenderException");
        lane.await("EndTransaction");
        // Test 4 showed no 'Reszta' printed so far, so the first one can only come from this
        // receipt.
        String printed = printedOnceItHas("Reszta");
        assertTrue(printed.contains("Reszta 1.00\n"), printed);
    }

    @Test
    @Order(6)
    void aQuestionAnsweredWithoutAConfirmationIsANo() throws Exception {
        // the fiscal report chosen, its question answered with Data.1 alone: no, the idle screen after it
        int shown = lane.screens.size();
        lane.answers.add("Data.1=0");
        lane.answers.add("Data.1=1");
        lane.send("Command", "Command.1=PosButton7Pressed");
        // Waits for four new screens; the fourth must be of type 0 and the third of type 2.
        assertEquals("0", await("the screen after the question",
                () -> lane.screens.size() >= shown + 4 ? lane.screens.get(shown + 3).get("Type") : null));
        assertEquals("2", lane.screens.get(shown + 2).get("Type"));
        // The lane must still be answered after the question.
        lane.send("RequestPosState");
        lane.await("PosState");
    }

    /** The printer's output once it holds the text. */
    private String printedOnceItHas(String text) throws Exception {
        // Returns the whole accumulated output, not just the newest receipt.
        return await("the receipt printed", () -> {
            String printed = Files.readString(printer, StandardCharsets.UTF_8);
            return printed.contains(text) ? printed : null;
        });
    }

    /** The lane's XML as the program reads it and writes it. */
    @Test
    void messagesOfTheLane() throws Exception {
        Message item = new Message();
        item.parse(("<message name=\"Item\"><fields><field name=\"UPC\" ftype=\"string\">100</field>"
                + "<field name=\"Weight\" ftype=\"int\">500</field></fields></message>").getBytes(StandardCharsets.UTF_8));
        // Fields are read by name; a field absent from the message reads as null.
        assertEquals(IncomingType.Item, item.getType());
        assertEquals("500", item.getValue("Weight"));
        assertNull(item.getValue("Price"));
        Message other = new Message();
        // A message name the program does not know parses as Unknown.
        other.parse("<message name=\"Rescan\"><fields/></message>".getBytes(StandardCharsets.UTF_8));
        assertEquals(IncomingType.Unknown, other.getType());

        Message sold = new Message();
        sold.setType(OutgoingType.ItemSold);
        // Markup characters and Polish letters must come back unchanged, and a null field must
        // read back as null.
        sold.addField("Description", "string", "Ser <żółty> & co");
        sold.addField("Message.1", "string", null);
        // setTotals writes BalanceDue and TotalAmount as fields, which read back as 250 and 1400.
        sold.setTotals(new PaymentState(Amount.valueOf(250), Amount.valueOf(1400)));
        Message read = new Message();
        read.parse(sold.serialize().toByteArray());
        assertEquals("Ser <żółty> & co", read.getValue("Description"));
        assertNull(read.getValue("Message.1"));
        assertEquals("250", read.getValue("BalanceDue"));
        assertEquals("1400", read.getValue("TotalAmount"));
    }
}
