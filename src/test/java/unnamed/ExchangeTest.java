package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.HeadOffice;

/** The data exchange with the head office's stand-in, as the program runs it from its start. */
class ExchangeTest {

    @TempDir
    Path dir;

    private static final String IMPORT = String.join("\n",
            "[ProgramParameters]",
            "SupportProductSerialNumbers=0|IsPriceFifoInThePriceStore=0|supportCustomerAccount=0|RuleDiscount=1",
            "[PosStations]",
            "Number=1|Name=Kasa 1|PosExtId=S1",
            "[BarcodeFormats]",
            "BarcodeFormatExtId=B1|Name=Waga|Prefix=28|NumberLength=9|WeighedInterpretation=1|WeighedPrecision=3",
            "[Categories]",
            "CategoryExtId=K1|Name=Nabiał",
            "[Currencies]",
            "CurrencyExtId=PLN|Name=złoty|Code=PLN|Rate=1|IsDefault=1",
            "CurrencyExtId=EUR|Name=euro|Code=EUR|Rate=4.00",
            "[CurrencyRates]",
            "CurrencyExtId=EUR|Rate=4.31",
            "[Customers]",
            "CustomerExtId=C7|Name=Hurtownia Lipa|TaxId=5260250274|City=Kraków|CardNumber=2900000000071|IsDeleted=0",
            "[Operators]",
            "OperatorExtId=O5|Login=ewa|FirstName=Ewa|FamilyName=Lis|Roles=CASHIER",
            "[PaymentForms]",
            "PaymentFormExtId=G|Name=Gotówka|Type=0|IsChangeAllowed=1",
            "[ProductGroups]",
            "ProductGroupExtId=NAB|Name=Nabiał",
            "[VatRates]",
            "VatRateExtId=V23|Name=23%|Rate=23|FiscalSymbol=A",
            "[UnitNames]",
            "UnitExtId=SZT|Name=szt.",
            "[Products]",
            "ProductExtId=P1|Name=Mleko 2%|Code=5900001000011|RetailPrice=3.49|VatRateExtId=V23|UnitExtId=SZT"
                    + "|GroupExtId=NAB|Barcodes=[{Code=5900001000028}]",
            "ProductExtId=P2|Name=Zestaw śniadaniowy|Code=5900001000035|RetailPrice=9.99|VatRateExtId=V23"
                    + "|GastroSetItems=[P1,P9]",
            "[ShopData]",
            "Nazwa=Sklep nr 4|Miasto=Kraków");

    @Test
    void sessionImportsTheHeadOfficesDataInItsOrderAndSendsTheStationsNew() throws Exception {
        Path data = dir.resolve("headoffice");
        Files.createDirectories(data);
        Files.write(data.resolve("import.txt"), IMPORT.getBytes(StandardCharsets.UTF_8));
        Files.write(data.resolve("session.txt"), List.of("dataExchangeObject",
                "readDocuments Customers.CustomerAdded=1|Customers.CustomerUpdated=0", "stopDbxSession"));
        HeadOffice office = new HeadOffice(data);
        office.listen(0);
        new Thread(office::serve).start();
        String url = TestDb.newUrl();
        DbUtil.execute(TestDb.open(url), "INSERT INTO Customer (Name, TaxId) VALUES ('Jan Nowak', '7740001454')",
                DbUtil.newParams(), "", true);

        Ui.start(dir, url, Map.of("DataExchange/Host", "localhost", "DataExchange/Port", "" + office.getPort()));
        List<String> received = Ui.await("the end of the session", () -> {
            Path file = data.resolve("received.txt");
            List<String> lines = Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
            return !lines.isEmpty() && lines.get(lines.size() - 1).startsWith("stopDbxSession") ? lines : null;
        });
        office.close();

        // the sections are read in the import's order: parameters, stations, codes ... products last
        List<String> reads = new ArrayList<>();
        for (String line : received) {
            if (line.startsWith("read") && line.contains("Section=")) {
                reads.add(line.substring(line.indexOf("Section=") + 8, line.indexOf('}')));
            }
        }
        assertEquals(List.of("ProgramParameters", "PosStations", "BarcodeFormats", "Categories", "Currencies",
                "CurrencyRates", "Customers", "Operators", "PaymentForms", "ProductGroups", "ShopData", "VatRates",
                "UnitNames", "Products"), reads);

        DbSession db = TestDb.open(url);
        DataRecord milk = DbUtil.querySingle(db, "SELECT t.Nazwa, t.CenaDet, v.FiscalSymbol, j.Nazwa AS Jm, k.Kod"
                + " FROM Towar t JOIN VatRate v ON t.Stawka = v.VatRateId JOIN Jm j ON t.JMId = j.JmId"
                + " JOIN KodDod k ON k.TowId = t.TowId WHERE t.ExternalId = 'P1'", DbUtil.newParams(), null, false);
        assertEquals("Mleko 2%", milk.getString("Nazwa"));
        assertEquals("A", milk.getString("FiscalSymbol"));
        assertEquals("5900001000028", milk.getString("Kod"));
        assertEquals("4.3100", DbUtil.querySingle(db, "SELECT Rate FROM Currency WHERE Code = 'EUR'",
                DbUtil.newParams(), null, false).getString("Rate"));
        assertEquals("1", DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Grupa = '_pcm'"
                + " AND Nazwa = 'supportDiscountRule'", DbUtil.newParams(), null, false).getString("Wartosc"));
        // the set waits for its part P9, which the head office has not sent
        assertTrue(received.stream().noneMatch(l -> l.startsWith("dataExchangeObject -> error")));
        // the station's own customer went to the head office and came back with its id
        assertTrue(received.stream().anyMatch(l -> l.startsWith("sendCustomer") && l.contains("Jan Nowak")));
        assertEquals("K1", DbUtil.querySingle(db, "SELECT ExternalId FROM Customer WHERE Name = 'Jan Nowak'",
                DbUtil.newParams(), null, false).getString("ExternalId"));
        // the first import is over: its start is kept
        assertEquals("NO", DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Nazwa = 'FirstDataExchange'",
                DbUtil.newParams(), null, false).getString("Wartosc"));
        assertEquals(23, DbUtil.querySingle(db, "SELECT Wartosc FROM ParamConfig WHERE Nazwa ="
                + " 'CzasRozpoczeciaPierwszejWymianyDanych'", DbUtil.newParams(), null, false).getString("Wartosc").length());
    }
}
