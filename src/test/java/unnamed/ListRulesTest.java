/*
 * Exercises the list layer beneath the dialogs on a session of its own: PosDatabase tables,
 * ProductValidator and ListEditor.parse. It checks that deletes only mark rows, that each kind of
 * document keeps its own settings row, the product rules, and how typed text becomes a column's
 * value. Refusals come as TableAccessException carrying the message the user sees.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/** The rules the lists keep their rows by: keys, marks of deletion, kinds of documents, product rules. */
class ListRulesTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own session.
     */
    private final DbSession session = open();

    /**
     * A field initializer can't throw a checked exception when the class has only the default
     * constructor, so the checked exception is wrapped.
     */
    private static DbSession open() {
        try {
            return TestDb.open();
        } catch (DbConnectionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Queries must name their count column N.
     */
    private int count(String sql) {
        return DbUtil.querySingle(session, sql, DbUtil.newParams(), null, false).getInt("N");
    }

    @Test
    void aDeletedCategoryIsOnlyMarkedAndEachChangeIsStamped() throws Exception {
        PosDatabase.Table categories = PosDatabase.categories(session);
        // Insert, rename and delete all use the same key, 7.
        categories.insert(new Object[] {7, "Pieczywo"});
        categories.update(new Object[] {7, "Chleby"});
        categories.delete(new Object[] {7, "Chleby"});

        // load() leaves out rows marked deleted, while the row stays in the table with its last
        // name, the mark and a positive LastChange.
        assertEquals(0, categories.load().size());
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Category WHERE CategoryId = 7 AND Name = 'Chleby'"
                + " AND IsDeleted = 1 AND LastChange > 0"));
    }

    @Test
    void theSettingsOfOneKindOfDocumentLeaveTheOthersAlone() throws Exception {
        PosDatabase db = new PosDatabase(session.getConnection());
        // PAY_IN is updated after PAY_OUT is added, which shows the update touches only its own
        // kind of document.
        db.getDocumentSettingsTable(ReceiptType.PAY_IN).insert(new Object[] {"a;b", 1});
        db.getDocumentSettingsTable(ReceiptType.PAY_OUT).insert(new Object[] {"c", 0});
        db.getDocumentSettingsTable(ReceiptType.PAY_IN).update(new Object[] {"x", 0});

        List<Object[]> payOut = db.getDocumentSettingsTable(ReceiptType.PAY_OUT).load();
        assertEquals("c", payOut.get(0)[0]);
        assertEquals("x", db.getDocumentSettingsTable(ReceiptType.PAY_IN).load().get(0)[0]);
    }

    @Test
    void aProductNeedsItsOwnCodeAKnownRateAndNoNegativePrice() throws Exception {
        // Rate 1 must exist for the product's rate check to pass.
        DbUtil.execute(session, "INSERT INTO VatRate (VatRateId, Name, Rate) VALUES (1, '23%', 23)",
                DbUtil.newParams(), "", false);
        PosDatabase.Table products = new PosDatabase(session.getConnection()).getProducts();
        Column[] columns = products.getColumns();
        ProductValidator validator = new ProductValidator(session);
        // As the later steps use them, index 1 is the code, 4 the price and 6 the VAT rate id.
        // Passing true to check treats the row as new.
        Object[] bread = {null, "1", "Chleb", null, new BigDecimal("3"), null, 1, null, null, null, null, 0, 1};
        validator.check(columns, bread, true);
        products.insert(bread);

        // The clone keeps code 1, so as a new row it clashes with the stored bread.
        Object[] other = bread.clone();
        assertEquals("Kod 1 ma już inny towar.",
                assertThrows(TableAccessException.class, () -> validator.check(columns, other, true)).getMessage());
        // the product itself may keep its code
        Object[] stored = products.load().get(0);
        // Checked as an existing row (false), the stored product may keep its own code.
        validator.check(columns, stored, false);

        // Each step undoes the previous fault before adding the next, so each assertion trips
        // exactly one rule.
        other[1] = "2";
        other[6] = 9;
        assertEquals("Nie ma stawki VAT o id 9.",
                assertThrows(TableAccessException.class, () -> validator.check(columns, other, true)).getMessage());
        other[6] = 1;
        other[4] = new BigDecimal("-1");
        assertEquals("Cena nie może być ujemna.",
                assertThrows(TableAccessException.class, () -> validator.check(columns, other, true)).getMessage());
    }

    @Test
    void aFieldIsReadInItsColumnsType() throws Exception {
        Column price = new Column("CenaDet", "Cena", ColumnType.BIGDECIMAL, true);
        // A decimal comma is accepted: "2,50" becomes 2.50 for a BIGDECIMAL column.
        assertEquals(new BigDecimal("2.50"), ListEditor.parse(price, new JTextField("2,50"), true));
        assertEquals("Pole „Cena” musi być liczbą.",
                assertThrows(TableAccessException.class, () -> ListEditor.parse(price, new JTextField("x"), true))
                        .getMessage());
        // a password is kept as its digest
        Column password = new Column("PasswordHash", "Hasło", ColumnType.STRING, true, true, false);
        // The extra flags make this column a password, so parse returns OperatorLogin.digest of
        // the text instead of the text.
        assertEquals(OperatorLogin.digest("1234"), ListEditor.parse(password, new JTextField("1234"), true));
    }
}
