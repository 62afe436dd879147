/*
 * An end-to-end test of the station's data exchange. It writes import data and a scripted command
 * session into a temporary directory, serves them with HeadOffice on a port it picks, and seeds
 * the station's database with its own customer, receipts and a large delivery. It then starts the
 * whole program pointed at that port. The test polls the lines HeadOffice writes to received.txt
 * until the session's last command appears, then checks that log and the database. A second run of
 * the background task finally proves that a receipt stored afterwards goes out in a later session.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.HeadOffice;

/** The data exchange with the head office's stand-in, as the program runs it from its start. */
class ExchangeTest {

    /**
     * JUnit creates a fresh directory for this test and deletes it afterwards.
     */
    @TempDir
    Path dir;



    @Test
    void sessionImportsTheHeadOfficesDataInItsOrderAndSendsTheStationsNew() throws Exception {
        Path data = dir.resolve("headoffice");
        Files.createDirectories(data);
        // The import definition comes from the project's config folder. The session files are
        // written next to it.
        Files.copy(Path.of("config/headoffice/import.txt"), data.resolve("import.txt"));
        // Document 501 is dated today, while 502 is dated 2001-01-01, far beyond the 30 days that
        // ImportMMDocumentsBeforeDay=30 allows in the session below. So only 501 is imported.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String header = "|TypDok=1|Type=1001|MagazynWlasny=1|DokumentPowiazanyZPartiami=0|AllProductInPos=1";
        // The sections follow one another: comments, parameters, two documents, two items of
        // document 501 (12 + 6 = 18 of P1), and one lot of 18 of P1.
        Files.write(data.resolve("documents.txt"), List.of("[Comments]", "DocType=EXTERNAL_DELIVERY|Text=Towar uszkodzony",
                "[Parameters]", "parNazwa=CentralaDlaMinimarketa|parwartosc=S1", "[Documents]",
                "ExternalId=501|DocNumber=PZ/501|Zmiana=2023-11-14 23:13:20|IssueDateTime=" + today + header,
                "ExternalId=502|DocNumber=PZ/502|Zmiana=2023-11-14 23:13:21|IssueDateTime=2001-01-01" + header, "[Items]",
                "DocExtId=501|ExternalId=1|ProductExtId=P1|Quantity=12|Price=2.10",
                "DocExtId=501|ExternalId=2|ProductExtId=P1|Quantity=6|Price=2.10", "[Lots]",
                "LotExtId=L77|LotNr=2024/7|ProductExtId=P1|Quantity=18"));
        // %1$s repeats the section name before timeUntil. For example "Documents" gives
        // "timeFrom=2000-01-01|Documents.timeUntil=2100-01-01", and the caller prefixes the first
        // key with "Documents.".
        String period = "timeFrom=2000-01-01|%1$s.timeUntil=2100-01-01";
        // Each line is one command sent to the station, in this order. The first readMW carries
        // AbortAtPart=1, so the stock-document export stops after part 1. The second readMW then
        // has to resume it.
        Files.write(data.resolve("session.txt"), List.of("dataExchangeObject",
                "localParamWrite InternalReturnDocumentOnPurchasePrice=1|ImportMMDocumentsBeforeDay=30",
                "readDocuments Customers.CustomerAdded=1|Customers.CustomerUpdated=0|Documents."
                        + String.format(period, "Documents"),
                "readMW StockDocuments." + String.format(period, "StockDocuments") + "|AbortAtPart=1",
                "readMW StockDocuments." + String.format(period, "StockDocuments"),
                "notifySavedDocument", "clPosInitExchangeSession", "sendFifo StartId=0|Enabled=1|From=2000-01-01",
                "readProductStock", "stopDbxSession"));
        HeadOffice office = new HeadOffice(data);
        // Port 0 lets the system pick a free port, which getPort later hands to the program's
        // configuration.
        office.listen(0);
        // serve blocks while the session runs, so it gets its own thread.
        new Thread(office::serve).start();
        // The seed below gives product 1 the head office's id P5 through ExternalKey. It also
        // fills receipt 2, the delivery PZ/7 of type 1001, with 120 items from SYSTEM_RANGE(1,
        // 120). In parts of 50 that is 50 + 50 + 20, so parts 0, 1 and 2.
        String url = TestDb.newUrl();
        // a customer and a receipt of the station's own, and a delivery of 120 items
        DbUtil.execute(TestDb.open(url), "INSERT INTO Customer (Name, TaxId) VALUES ('Jan Nowak', '7740001454');"
                + "INSERT INTO Store (StoreId, Number) VALUES (1, 1);"
                + "INSERT INTO Receipt (PosId, Type, DocNr, StoreId, OperationDate, LastUpdate, TotalBrutto)"
                + " VALUES (1, 1, 'PA/1', 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 6.98);"
                + "INSERT INTO Towar (Kod, Nazwa) VALUES ('200', 'Chleb'); INSERT INTO ExternalKey VALUES ('Towar', 1, 'P5');"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Ordinal, Quantity) VALUES (1, 1, 1, 0, 2);"
                + "INSERT INTO Receipt (PosId, Type, DocNr, LastUpdate) VALUES (1, 1001, 'PZ/7', CURRENT_TIMESTAMP);"
                + "INSERT INTO Receipt (PosId, Type, DocNr, StoreId, OperationDate) VALUES (1, 19, 'FF/1', 1,"
                + " CURRENT_TIMESTAMP);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, Ordinal, Quantity) SELECT 1, 2, X, 1 FROM SYSTEM_RANGE(1, 120)",
                DbUtil.newParams(), "", true);

        Ui.addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER");
        // The host and port point the exchange at HeadOffice. The database mode and receipt sync
        // settings are the ones under which the station sends its receipts.
        MainAppFrame frame = Ui.start(dir, url, Map.of("DataExchange/Host", "localhost", "DataExchange/Port",
                "" + office.getPort(), "Database/Mode", "PREMIUM_DBSYNCH", "Receipt/ReceiptSyncEnabled", "true"));
        // Returning null keeps await polling. The file may not exist yet, and the session is over
        // only when its last line starts with stopDbxSession.
        List<String> received = Ui.await("the end of the session", () -> {
            Path file = data.resolve("received.txt");
            List<String> lines = Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
            return !lines.isEmpty() && lines.get(lines.size() - 1).startsWith("stopDbxSession") ? lines : null;
        });

        // the sections are read in the import's order: parameters, stations, codes ... products last
        List<String> reads = new ArrayList<>();
        for (String line : received) {
            if (line.startsWith("read") && line.contains("Section=")) {
                // Takes the text between "Section=" (8 characters) and the first '}'. For example
                // "...Section=Products}" yields "Products".
                reads.add(line.substring(line.indexOf("Section=") + 8, line.indexOf('}')));
            }
        }
        assertEquals(List.of("ProgramParameters", "PosStations", "BarcodeFormats", "Categories", "Currencies",
                "CurrencyRates", "Customers", "Operators", "PaymentForms", "ProductGroups", "ShopData", "VatRates",
                "UnitNames", "Products"), reads);

        DbSession db = TestDb.open(url);
        // Joins the product known to the head office as P1 with its VAT rate, unit and extra
        // barcode. Each of the four imported pieces must be there, or querySingle finds no row.
        DataRecord milk = DbUtil.querySingle(db, "SELECT t.Nazwa, t.CenaDet, v.FiscalSymbol, j.Nazwa AS Jm, k.Kod"
                + " FROM Towar t JOIN VatRate v ON t.Stawka = v.VatRateId JOIN Jm j ON t.JMId = j.JmId"
                + " JOIN KodDod k ON k.TowId = t.TowId JOIN ExternalKey e ON e.LocalId = t.TowId AND e.TableName = 'Towar'"
                + " WHERE e.ExternalId = 'P1'", DbUtil.newParams(), null, false);
        assertEquals("Mleko 2%", milk.getString("Nazwa"));
        assertEquals("A", milk.getString("FiscalSymbol"));
        assertEquals("5900001000028", milk.getString("Kod"));
        // The EUR rate is compared as text, so its scale of four decimals is part of the check.
        assertEquals("4.3100", DbUtil.querySingle(db, "SELECT Rate FROM Currency WHERE Code = 'EUR'",
                DbUtil.newParams(), null, false).getString("Rate"));
        assertEquals("1", DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Grupa = '_pcm'"
                + " AND Nazwa = 'supportDiscountRule'", DbUtil.newParams(), null, false).getString("Wartosc"));
        // the set is saved though its part P9 has not come (it is saved again at the next import)
        assertTrue(received.stream().noneMatch(l -> l.startsWith("dataExchangeObject -> error")));
        // The set's own part P9 never arrives, yet the set is stored with product type 9.
        assertEquals(9, DbUtil.querySingle(db, "SELECT TypTowaru FROM Towar WHERE Kod = '5900001000035'",
                DbUtil.newParams(), null, false).getInteger("TypTowaru"));
        // the station's own customer went to the head office and came back with its id
        assertTrue(received.stream().anyMatch(l -> l.startsWith("sendCustomer") && l.contains("Jan Nowak")));
        // K1 is the id the head office returned for the customer the station sent.
        assertEquals("K1", DbUtil.querySingle(db, "SELECT ExternalId FROM Customer WHERE Name = 'Jan Nowak'",
                DbUtil.newParams(), null, false).getString("ExternalId"));
        // the receipt went to the head office, its product by the head office's id, and keeps the id it gave
        assertTrue(received.stream().anyMatch(l -> l.startsWith("zapiszDokument") && l.contains("PA/1")
                && l.contains("ExternalId=P5;")));
        // D1 is the id the head office gave the receipt.
        assertEquals("D1", DbUtil.querySingle(db, "SELECT ExternalId FROM Receipt WHERE DocNr = 'PA/1'",
                DbUtil.newParams(), null, false).getString("ExternalId"));
        // the delivery went in parts of 50; the head office stopped at part 1, the next export resumed there
        List<String> parts = new ArrayList<>();
        for (String line : received) {
            if (line.startsWith("sendExternalDelivery")) {
                // Reads the value between ";Part=" (6 characters) and the next ';' after it.
                parts.add(line.substring(line.indexOf(";Part=") + 6, line.indexOf(';', line.indexOf(";Part=") + 1)));
            }
        }
        // The first session sends parts 0 and 1, then stops at part 1. The resumed export sends
        // part 1 again, then part 2, so the list is 0, 1, 1, 2 rather than 0, 1, 2.
        assertEquals(List.of("0", "1", "1", "2"), parts);
        // After the last part the stored progress is reset to -1.
        assertEquals(-1, DbUtil.querySingle(db, "SELECT LastPart FROM ExportPart WHERE ReceiptId = 2",
                DbUtil.newParams(), null, false).getInteger("LastPart"));
        // of the head office's deliveries the one older than 30 days is left out; its lot and comment come in
        assertEquals(2, DbUtil.querySingle(db, "SELECT COUNT(*) AS N FROM ReceiptItem i JOIN Receipt r"
                + " ON i.ReceiptId = r.ReceiptId WHERE r.ExternalId = '501'", DbUtil.newParams(), null, false)
                .getInteger("N"));
        // querySingle gives null when no row matches, which shows document 502 was skipped.
        assertEquals(null, DbUtil.querySingle(db, "SELECT * FROM Receipt WHERE ExternalId = '502'",
                DbUtil.newParams(), null, false));
        // The lot is found through its ExternalKey row for L77, so the key mapping has to be
        // stored along with the lot.
        assertEquals("2024/7", DbUtil.querySingle(db, "SELECT LotNr FROM LotStore l JOIN ExternalKey e ON e.LocalId ="
                + " l.LotId AND e.TableName = 'LotStore' WHERE e.ExternalId = 'L77'",
                DbUtil.newParams(), null, false).getString("LotNr"));
        assertEquals("1", DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Nazwa = 'headOfficeMiniMarket'",
                DbUtil.newParams(), null, false).getString("Wartosc"));
        // the settings of the head office for the station
        assertEquals("1", DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Nazwa ="
                + " 'internalReturnDocumentOnPurchasePrice'", DbUtil.newParams(), null, false).getString("Wartosc"));
        // the head office's database is initialised from the station's: the unit gets the id it gives
        assertTrue(received.stream().anyMatch(l -> l.startsWith("initDbUnitName") && l.contains("szt.")));
        // The unit sent in initDbUnitName comes back with the id J1, stored in ExternalKey.
        assertEquals("J1", DbUtil.querySingle(db, "SELECT ExternalId FROM ExternalKey WHERE TableName = 'Jm'",
                DbUtil.newParams(), null, false).getString("ExternalId"));
        // the FIFO document of the FIFO receipt
        assertTrue(received.stream().anyMatch(l -> l.startsWith("sendFifo -> reply") && l.contains("Name=FIFO FF/1")));
        // a command the station has no job for is refused
        assertTrue(received.stream().anyMatch(l -> l.startsWith("readProductStock -> error")));
        // the first import is over: its start is kept
        assertEquals("NO", DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Nazwa = 'FirstDataExchange'",
                DbUtil.newParams(), null, false).getString("Wartosc"));
        // Only the length of the stored start (23 characters) is checked, so the test does not
        // depend on the moment the session began.
        assertEquals(23, DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Nazwa ="
                + " 'CzasRozpoczeciaPierwszejWymianyDanych'", DbUtil.newParams(), null, false).getString("Wartosc").length());

        // a receipt stored later goes out with the sending of the receipts of several receipts offline
        DbUtil.execute(db, "INSERT INTO Receipt (PosId, Type, DocNr, StoreId, OperationDate, LastUpdate, TotalBrutto)"
                + " VALUES (1, 1, 'PA/2', 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 3.49)", DbUtil.newParams(), "", true);
        // The background task is started on the event thread.
        Ui.onEdt(() -> {
            frame.startBackgroundTask();
            return null;
        });
        // received.txt already exists here, so no existence check is needed. Waiting for both PA/2
        // and a final stopDbxSession makes sure the whole second session has ended.
        Ui.await("the receipt sent in a session ended", () -> {
            List<String> lines = Files.readAllLines(data.resolve("received.txt"), StandardCharsets.UTF_8);
            return lines.stream().anyMatch(l -> l.startsWith("zapiszDokument") && l.contains("PA/2"))
                    && lines.get(lines.size() - 1).startsWith("stopDbxSession") ? true : null;
        });
    }
}
