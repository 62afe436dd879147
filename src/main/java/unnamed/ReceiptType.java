package unnamed;

/**
 * Type of a document: receipts, invoices, cash, warehouse and safe documents.
 */
public enum ReceiptType {
    RECEIPT(1), RECEIPT_REFUND(8), RECEIPT_EXTERNAL_RELEASE(13), WYDANIE_PREZENTU(17), INVOICE_VAT(31),
    INVOICE_FOR_CUSTUMER(9), PAY_IN(3), PAY_OUT(4), ZAM_KUCHENNE(0), NOTA_OBCIAZENIOWA(20), DOMESTIC_RELEASE(15),
    EXTERNAL_RELEASE(1015), PRZYJECIE_ZUZYTYCH_OPAKOWAN(18), ZWROT_DO_DOSTAWCY(1008), INTERNAL_DELIVERY_CORRECTION(1023),
    INVENTORY(1016), WASTE(1009), EXTERNAL_DELIVERY(1001), INTERNAL_DELIVERY(1002), EXTERNAL_ORDER(1003),
    INTERNAL_ORDER(1017), EXTERNAL_ISSUE(1015), INTERNAL_ISSUE(1004), RECLAMATION(1010),
    PRZESUNIECIE_TOAWRU_PRZECENIONEGO(1013), SAFE_OPEN(21), RECEIPT_REFUND_INVOICE(12),
    SAFE_CLOSE(22), SAFE_PAY_IN(23), SAFE_PAY_OUT(24), SAFE_RELEASE(26), SAFE_ACCEPTATION(25), SAFE_INVENTORY(27);

    private final int code;

    ReceiptType(int code) {
        this.code = code;
    }

    /**
     * The document type the POS database keeps the document under (Receipt.Type); 0 for none yet.
     * The stock documents take the types of the stock service (pos72db.StockService): the external
     * issue is the external release (WZ). The documents issued to a receipt take the types the
     * receipt history and the export know them by: the receipt's WZ 13, the gift 17, the used
     * packaging taken back 18, and the debit note the export's other receipt-like type, 20.
     */
    public int getCode() {
        return code;
    }
}
