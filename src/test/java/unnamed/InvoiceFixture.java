/*
 * Gives each invoice test class a fresh database holding one operator, a 23% VAT rate, product 100
 * at 4.00, a cash payment form and whatever extra SQL the subclass passes. It then starts the main
 * frame with printing redirected to a file and logs the operator in. Subclasses must call start
 * before they use url, printer, frame or count.
 */
package unnamed;

import static unnamed.Ui.addOperator;
import static unnamed.Ui.logInAtStart;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;

/**
 * The program started for the invoice tests on a database of their own: the operator, the product
 * Mleko (code 100, 4.00, VAT 23%) with the cash payment form, the data of the test, and the
 * printer's output in a file.
 */
abstract class InvoiceFixture {

    @TempDir
    static Path dir;

    String url;
    Path printer;
    MainAppFrame frame;

    void start(String login, String roles, String data, Map<String, String> keys) throws Exception {
        url = TestDb.newUrl();
        addOperator(url, login, "Jan", "Kowal", "1", roles);
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Mleko', 4.00, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);" + data,
                DbUtil.newParams(), "", true);
        printer = dir.resolve("printer.txt");
        // The caller's keys are copied into a new HashMap because they may come from Map.of(),
        // which cannot be changed. The printer key is put last, so it overrides any value the
        // caller gave for it.
        Map<String, String> settings = new HashMap<>(keys);
        settings.put("Printers/OutputFile", printer.toString());
        frame = Ui.start(dir, url, settings);
        logInAtStart(login, "1");
    }

    /**
     * Expects a query whose single row has a column named N and returns that column, so callers
     * write SELECT COUNT(*) AS N.
     */
    int count(String sql) throws Exception {
        return DbUtil.querySingle(TestDb.open(url), sql, DbUtil.newParams(), null, true).getInt("N");
    }
}
