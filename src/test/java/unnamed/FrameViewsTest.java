package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The print templates of the Kontrola menu, the report windows, views and lists that the frame
 * opens, on the program as it starts.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FrameViewsTest {

    @TempDir
    static Path dir;

    private MainAppFrame frame;
    private String url;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        Files.createDirectories(dir.resolve("data"));
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,CASHIER_REPORT,EXIT_PROGRAM");
        DbUtil.execute(TestDb.open(url), "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES"
                + " ('Gotówka', 0, 1, 1), ('Karta', 1, 0, 1);"
                + "INSERT INTO Receipt (PosId, ReceiptId, OperatorId, OperationDate) VALUES (1, 1, 1, CURRENT_TIMESTAMP),"
                + " (2, 2, 1, CURRENT_TIMESTAMP), (1, 3, 1, DATEADD(DAY, -1, CURRENT_TIMESTAMP));"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto, IsReturn) VALUES"
                + " (1, 1, 1, 2, 5, 0), (1, 1, 2, 1, 7, 0), (2, 2, 1, 1, 2.50, 0), (1, 3, 1, 1, 2.50, 0);"
                + "INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, Value, Change) VALUES"
                + " (1, 1, 1, 1, 20, 8), (2, 2, 1, 2, 2.50, 0), (1, 3, 1, 1, 2.50, 0)", DbUtil.newParams(), "", true);
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", dir.resolve("printer.txt").toString(),
                "Paths/DataDirectory", dir.resolve("data") + File.separator));
        logInAtStart("kier", "1234");
    }

    private String printout() throws Exception {
        return await("the printout", () -> Files.exists(dir.resolve("printer.txt"))
                ? new String(Files.readAllBytes(dir.resolve("printer.txt")), StandardCharsets.UTF_8) : null);
    }

    /** The cashier's receipts of the day from the frame; the payments report over the frame's connection. */
    @Test
    void theDayReportsSumTheReceiptsOfTheDay() throws Exception {
        SwingUtilities.invokeLater(frame::openCashierReport);
        JDialog cashiers = dialog("Raport kasjerów", false);
        JTable table = onEdt(() -> find(cashiers, ReportTable.class, t -> true));
        assertEquals("Anna Nowak 2 14.50", onEdt(() -> row(table, 0)));
        click(cashiers, "Zamknij");
        gone(cashiers);

        SwingUtilities.invokeLater(() -> {
            try {
                frame.showPanel(new PaymentsReportDialog(frame, AppConfig.getDataAccess().getConnection(), false), true);
            } catch (ConfigException ex) {
                throw new IllegalStateException(ex);
            }
        });
        JDialog report = dialog("Raport płatności", false);
        JTable payments = onEdt(() -> find(report, ReportTable.class, t -> true));
        assertEquals("Gotówka 1 12.00|Karta 1 2.50", onEdt(() -> row(payments, 0) + "|" + row(payments, 1)));
        click(report, "Zamknij");
        gone(report);
    }

    private static String row(JTable table, int row) {
        return table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " "
                + ((CashbackAmount) table.getValueAt(row, 2)).format(2);
    }

    @Test
    void aTextTemplateIsPrintedWithItsDataAndTheSpansOfItsHeader() throws Exception {
        Path file = dir.resolve("proba.xml");
        Files.writeString(file, "<template title='Proba szablonu' width='30'>"
                + "<field name='uf_Shop' value='Sklep 1'/><row band='ds_Items' if_Name='Chleb' if_Price='2.50'/>"
                + "<band name='ds_General' type='Basic' height='1'><text x='0' y='0' width='30'>uf_Shop</text></band>"
                + "<band name='ds_Items' type='TableHeader' height='1'><text x='0' y='0' width='10'>Nazwa</text>"
                + "<text x='10' y='0' width='10' align='Right'>Cena|brutto</text></band>"
                + "<band name='ds_Items' type='TableLine' height='1'><text x='0' y='0' width='10'>if_Name</text>"
                + "<text x='10' y='0' width='10' align='Right'>if_Price</text></band></template>");
        menu(frame, "Kontrola", "Drukuj szablony wydrukow", "Wydruki tekstowe");
        JDialog chooser = dialog("Wskaz plik XML z szablonem tekstowym", false);
        assertTrue(Files.isDirectory(dir.resolve("data/printFormats")));
        onEdt(() -> {
            JFileChooser files = find(chooser, JFileChooser.class, c -> true);
            files.setSelectedFile(file.toFile());
            files.approveSelection();
            return null;
        });
        String printout = printout();
        assertTrue(printout.matches("(?s).*Proba szablonu\\RSklep 1\\RNazwa +Cena\\R +brutto\\RChleb +2.50\\R.*"),
                printout);
    }
}
