/*
 * Exercises the premium database controllers directly on a test database: the writer that saves a
 * sold item with its ingredients as a formula document, the per-kind document counter, and the
 * operator and product readers used for export. Each test opens its own session from TestDb. The
 * formula writer takes its operator from UserSession, so the current user is set before the call
 * and cleared in a finally block after it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.DocumentCounterController;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.FormulaDocumentWriter;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.OperatorController;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.ProductController;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.UserSession;
import pl.com.galnolix.pos72db.DocumentKind;

class PosPremiumTest {

    @Test
    void formulaDocumentIsSavedOnceAndItsLinesLinkBackToTheItems() throws Exception {
        DbSession session = TestDb.open();
        ItemAddonDetail pizzaLine = new ItemAddonDetail();
        // Product 10 with quantity 2 and 8 given as its VAT rate; the writer fills the detail
        // record passed in, as the checks on pizzaLine show.
        ItemAddon pizza = new ItemAddon(new Product(new RecordId(10), "Pizza"), Amount.valueOf(2), Amount.valueOf(8),
                pizzaLine);
        ItemAddon cheese = new ItemAddon(new Product(new RecordId(11), "Ser"), Amount.parse("0.3"), Amount.valueOf(5),
                null);
        // Two details on the cheese produce the two ingredient lines expected on the saved row.
        cheese.getDetails().add(new ItemAddonDetail());
        cheese.getDetails().add(new ItemAddonDetail());
        pizza.getIngredients().add(cheese);
        RequestData request = new RequestData(new ArrayList<>(List.of(pizza)));
        // The writer stores the session user as the receipt's operator, hence OperatorId 4 below;
        // clearing it in finally keeps it from leaking into later tests.
        UserSession.setCurrentUserId(new DocumentId(4));
        ArrayList<ResultRow> saved;
        try {
            saved = FormulaDocumentWriter.createFormulaDocuments(request, true, session, new DocumentId(1), "");
        } finally {
            UserSession.setCurrentUserId(null);
        }

        ResultRow row = saved.get(0);
        assertEquals(pizza.getDocumentId(), row.documentId);
        // The formula line points at the ReceiptItem row written for product 10, and each
        // ingredient line at the row for product 11.
        assertEquals(itemId(session, 10), row.formulaLine.position);
        assertEquals(new DocumentId(10), pizzaLine.productId);
        assertEquals(Amount.valueOf(8), pizzaLine.vatRate);
        assertEquals(2, row.ingredientLines.size());
        for (ReceiptLine line : row.ingredientLines) {
            assertEquals(itemId(session, 11), line.position);
            assertEquals(new DocumentId(11), line.detail.productId);
        }
        assertEquals(4, DbUtil.querySingle(session, "SELECT OperatorId FROM Receipt", DbUtil.newParams(), null, false)
                .getInt("OperatorId"));

        // Calling again with the same request returns an empty list: the document is saved only
        // once.
        assertTrue(FormulaDocumentWriter.createFormulaDocuments(request, true, session, new DocumentId(1), "").isEmpty());
    }

    private static Integer itemId(DbSession session, int productId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ProductId", productId));
        return DbUtil.querySingle(session, "SELECT ReceiptItemId FROM ReceiptItem WHERE ProductId = :ProductId", params,
                null, false).getInt("ReceiptItemId");
    }

    @Test
    void premiumCounterNumbersEachKindOnItsOwn() throws Exception {
        DocumentCounterController counters = new DocumentCounterController(TestDb.open());
        // The same year for all three calls, so only the kind tells the counters apart.
        ChangeSet year = ChangeSetFactory.of(2024, 1, 1);

        assertEquals(1, counters.nextCounter(DocumentKind.SALES, year, false));
        assertEquals(2, counters.nextCounter(DocumentKind.SALES, year, false));
        // A different kind starts at 1 although SALES is already at 2.
        assertEquals(1, counters.nextCounter(DocumentKind.EXTERNAL_RELEASE, year, false));
    }

    @Test
    void operatorAndProductAreReadForExport() throws Exception {
        DbSession session = TestDb.open();
        int operatorId = DbUtil.execute(session, "INSERT INTO Operator (FirstName, FamilyName, ExternalId)"
                + " VALUES ('Anna', 'Nowak', 'K7')", DbUtil.newParams(), "", false);
        int productId = DbUtil.execute(session, "INSERT INTO Product (Name) VALUES ('Chleb')", DbUtil.newParams(), "",
                false);
        PosCache cache = PosCacheFactory.getInstance();

        assertEquals("Anna Nowak", OperatorController.getOperator(session, new DocumentId(operatorId), false)
                .getString("Name"));
        // An operator id with no row gives an empty name rather than an exception.
        assertEquals("", OperatorController.getOperatorName(session, new DocumentId(operatorId + 1), false));
        // The product exists but has no external id, which reads as an empty string.
        assertEquals("", ProductController.getExternalId(new DocumentId(productId), session, cache, false));
        // A product id with no row, by contrast, throws DocumentReadException.
        assertThrows(DocumentReadException.class,
                () -> ProductController.getProduct(cache, new DocumentId(productId + 1), session, false));
    }
}
