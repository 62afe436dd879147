/*
 * Turns each joined input row into the seven-value output row that defineColumns declares, nesting
 * the currency and its optional single payment as records. defineColumns fixes positions 0 to 6
 * without looking at the input columns, and mapRow must return its values in that order. Input
 * values are found by name through the Row helper, so the input's column order does not matter.
 * Raw int ids for the currency and the payment form go through the shared PosCache to become
 * identifiers.
 */
package unnamed;

/**
 * Maps a row of ReceiptCurrency joined with its currency, one payment in it and the payment form
 * to a currency entry as ReceiptDao saves it: Currency (CurrencyId, Name, Code, IsDefault,
 * IsActive, IsPayOutAllowed, ExternalId), CurrencyRate, Total, TotalInCurrency, Change,
 * ChangeInCurrency and PaymentForms, that one payment (Value, ValueInCurrency, Description and
 * PaymentForm: PaymentFormId, Name, Type, IsChangeAllowed, IsActive, CardPaymentService), or none.
 * Of two columns of one name the first counts (Rate and ExternalId are those of ReceiptCurrency
 * and Currency).
 */
class ReceiptCurrencyMapper implements RowMapper {

    /**
     * Only used to turn raw int ids into identifiers; the mapper keeps no state between rows.
     */
    private final PosCache cache;

    ReceiptCurrencyMapper(PosCache cache) {
        this.cache = cache;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        // Output positions are fixed here, and the array mapRow returns must use the same order,
        // with the payments table last.
        columns.addColumn("Currency", new ColumnInfo(0, ColumnType.STRUCT));
        columns.addColumn("CurrencyRate", new ColumnInfo(1, ColumnType.BIGDECIMAL));
        columns.addColumn("Total", new ColumnInfo(2, ColumnType.BIGDECIMAL));
        columns.addColumn("TotalInCurrency", new ColumnInfo(3, ColumnType.BIGDECIMAL));
        columns.addColumn("Change", new ColumnInfo(4, ColumnType.BIGDECIMAL));
        columns.addColumn("ChangeInCurrency", new ColumnInfo(5, ColumnType.BIGDECIMAL));
        columns.addColumn("PaymentForms", new ColumnInfo(6, ColumnType.TABLE));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        Row row = new Row(inputColumns, inputRow);
        MutableDataRecord currency = new MutableDataRecord();
        // The raw id is converted to int before the cache lookup, as for the payment form id
        // below.
        currency.put("CurrencyId", cache.fromInt(ColumnMapFactory.toInt(row.get("CurrencyId"))));
        currency.put("Name", row.get("Name"));
        currency.put("Code", row.get("Code"));
        // Yes/no flags go through toInteger and stay Integer values, not booleans, here and in the
        // payment form.
        currency.put("IsDefault", ColumnMapFactory.toInteger(row.get("IsDefault")));
        currency.put("IsActive", ColumnMapFactory.toInteger(row.get("IsActive")));
        currency.put("IsPayOutAllowed", ColumnMapFactory.toInteger(row.get("IsPayOutAllowed")));
        currency.put("ExternalId", row.get("ExternalId"));
        // Always a table, never null: empty when the row carries no payment, one element
        // otherwise.
        ArrayValue payments = new ArrayValue(ColumnType.STRUCT);
        // A null PaymentFormId is the only test for a missing payment, and the other payment
        // columns are not read then.
        if (row.get("PaymentFormId") != null) {
            MutableDataRecord paymentForm = new MutableDataRecord();
            paymentForm.put("PaymentFormId", cache.fromInt(ColumnMapFactory.toInt(row.get("PaymentFormId"))));
            // The form's own name and active flag come from PaymentFormName and
            // PaymentFormIsActive, because Name and IsActive hold the currency's values.
            paymentForm.put("Name", row.get("PaymentFormName"));
            paymentForm.put("Type", ColumnMapFactory.toInteger(row.get("Type")));
            paymentForm.put("IsChangeAllowed", ColumnMapFactory.toInteger(row.get("IsChangeAllowed")));
            paymentForm.put("IsActive", ColumnMapFactory.toInteger(row.get("PaymentFormIsActive")));
            paymentForm.put("CardPaymentService", row.get("CardPaymentService"));
            MutableDataRecord payment = new MutableDataRecord();
            payment.put("PaymentForm", paymentForm);
            // Payment amounts become BigDecimal here, while the amounts returned below stay
            // CashbackAmount values.
            payment.put("Value", row.amount("Value").toBigDecimal());
            payment.put("ValueInCurrency", row.amount("ValueInCurrency").toBigDecimal());
            payment.put("Description", row.get("Description"));
            payments.add(payment);
        }
        // CurrencyRate at position 1 is filled from the input column Rate, and the other amounts
        // keep their output names.
        return new Object[] {currency, row.amount("Rate"), row.amount("Total"), row.amount("TotalInCurrency"),
            row.amount("Change"), row.amount("ChangeInCurrency"), payments};
    }

    /** The values of one input row by column name. */
    private static final class Row {

        private final ColumnMap columns;
        private final Object[] values;

        Row(ColumnMap columns, Object[] values) {
            this.columns = columns;
            this.values = values;
        }

        Object get(String name) {
            // Each read resolves the name through the column map again, so no index is kept
            // between rows.
            return values[columns.getColumn(name).getIndex()];
        }

        /** NULL gives zero. */
        CashbackAmount amount(String name) {
            return Amount.of(get(name));
        }
    }
}
