/*
 * Checks the sale's rules outside the screen: the unit price calculated under a discount rate or a
 * markup rate with the minimum price held, a line's listed discounts summed per unit or per line,
 * and which payment form may pay over the total and how its change is kept.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The price rules of a discount and a markup, and the payment rules of the change. */
class SaleRulesTest {

    @Test
    void aRateHoldsTheUnitPriceAtTheMinimumAndAMarkupAddsToIt() {
        // 30% off 10.00 gives 7.00, below the minimum 8.00, so the unit price is held at 8.00 and
        // two units total 16.00 with the minimum flag set.
        PriceResult held = PriceCalculator.applyRate(Amount.valueOf(30), Amount.parse("10.00"), Amount.parse("8.00"),
                Amount.valueOf(2), PriceMode.DISCOUNT_IN_PRICE);
        assertEquals(Amount.parse("16.00"), held.getTotal());
        assertEquals(Amount.parse("20.00"), held.getDiscountValue());
        assertTrue(held.isMinPriceReached());

        // 10% off 10.00 gives 9.00, above the minimum, so nothing is held: 3 × 9.00 = 27.00. The
        // markup of 15% makes 11.50, and two units give 23.00.
        PriceResult free = PriceCalculator.applyRate(Amount.valueOf(10), Amount.parse("10.00"), Amount.parse("8.00"),
                Amount.valueOf(3), PriceMode.DISCOUNT_IN_PRICE);
        assertEquals(Amount.parse("27.00"), free.getTotal());
        assertEquals(Amount.parse("23.00"), PriceCalculator.applyMarkupRate(Amount.valueOf(15), Amount.parse("10.00"),
                Amount.ZERO, Amount.valueOf(2), PriceMode.DISCOUNT_IN_PRICE).getTotal());
    }

    @Test
    void aLinesListedDiscountsSumOnOneUnitOrOnTheWholeLine() {
        ReceiptItem item = new ReceiptItem(0, PriceMode.DISCOUNT_IN_PRICE);
        // Quantity and discount are set with updates suspended, as in the rest of this test.
        item.setUpdatesSuspended(true);
        item.setQuantity(Amount.valueOf(3));
        item.addDiscount(new Discount() {
            public DiscountInfo getInfo() { return null; }
            public CashbackAmount getValue() { return Amount.parse("1.50"); }
            public String getName() { return "Promocja"; }
        });
        assertEquals(Amount.parse("1.50"), item.getValueDiscountTotal());
        // A listed discount of 1.50 counts once per unit on the whole line: 3 × 1.50 = 4.50. The
        // copy at quantity 2 gives 3.00.
        assertEquals(Amount.parse("4.50"), item.getDiscountListTotal());
        ReceiptItem copy = (ReceiptItem) item.copy(true);
        copy.setUpdatesSuspended(true);
        copy.setQuantity(Amount.valueOf(2));
        assertEquals(Amount.parse("3.00"), copy.getDiscountListTotal());
    }

    @Test
    void onlyAFormThatGivesChangePaysOverTheTotal() throws Exception {
        Receipt receipt = new Receipt(null);
        DocumentSource payments = receipt.getPayments();
        DocumentSource.Currency pln = new DocumentSource.Currency(1, "PLN", Amount.ONE);
        DocumentSource.Currency eur = new DocumentSource.Currency(2, "EUR", Amount.parse("4.25"));
        DocumentSource.Form transfer = new DocumentSource.Form(2, "Przelew", 3, false, "");
        // The transfer form does not allow change, so paying 5 on a receipt with nothing sold is
        // refused with SafeDocumentException.
        assertThrows(SafeDocumentException.class, () -> payments.add(transfer, pln, Amount.parse("5")));

        payments.add(new DocumentSource.Form(1, "Gotówka", 0, true, ""), eur, Amount.parse("2"));
        assertEquals(PaymentKind.CASH, payments.getEntries().get(0).getForm().getKind());
        // Form type 0 is read as cash. Two EUR at 4.25 are 8.50, all of which is change on the
        // empty receipt.
        assertEquals(Amount.parse("8.50"), payments.getChange());
        assertEquals(1, payments.toCurrencyInfo().size());
        // the change is kept in the currency paid too: 8.50 at 4.25 is 2 EUR
        assertEquals(Amount.parse("2"), Amount.of(((DataRecord) payments.toCurrencyInfo().get(0))
                .getDecimal("ChangeInCurrency")));
    }
}
