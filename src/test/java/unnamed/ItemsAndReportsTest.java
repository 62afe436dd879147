/*
 * Runs three separate checks: a ReceiptItem's base price can be set only once until it is cleared
 * with null, ItemRelatedInfo text survives a parse-and-write round trip, and ReportFactory gives
 * each report type its own column specs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ItemsAndReportsTest {

    @Test
    void basePriceIsSetOnceUntilResetWithNull() throws Exception {
        ReceiptItem item = new ReceiptItem(0, PriceMode.DISCOUNT_IN_PRICE);
        item.setUpdatesSuspended(true);
        // a zero base price is not a price set
        assertFalse(item.isBasePriceSet());
        item.setBasePrice(Amount.parse("10.00"));
        assertTrue(item.isBasePriceSet());
        // A second price while one is set throws ItemException. Passing null clears it, after
        // which the item again reports no base price.
        assertThrows(ItemException.class, () -> item.setBasePrice(Amount.parse("12.00")));
        item.setBasePrice(null);
        assertFalse(item.isBasePriceSet());
    }

    @Test
    void relatedItemTextReadsBackAsWritten() {
        assertEquals("3;15;7", ItemRelatedInfoParser.parse("3;15;7").toRecord());
        // a related item needs the pos and receipt of its document
        ItemRelatedInfo noReceipt = new ItemRelatedInfo(PosCacheFactory.getInstance().fromInt(5), 7);
        assertThrows(MissingFieldException.class, noReceipt::toRecord);
    }

    @Test
    void columnSpecsArePerReportType() {
        // The safe report has no columns. Sale and quantity share the same five specs, each made
        // of four slash-separated parts.
        assertArrayEquals(new String[0], ReportFactory.getColumns(ReportType.ReportSafe));
        String[] sale = ReportFactory.getColumns(ReportType.ReportSale);
        assertEquals(5, sale.length);
        assertEquals("ProductName/150/Nazwa/2", sale[0]);
        assertArrayEquals(sale, ReportFactory.getColumns(ReportType.ReportQuantity));
    }
}
