package unnamed;

/**
 * Type of a document: receipts, invoices, cash, warehouse and safe documents.
 */
public enum ReceiptType {
    RECEIPT(1), RECEIPT_REFUND(8), RECEIPT_EXTERNAL_RELEASE(0), WYDANIE_PREZENTU(0), INVOICE_VAT(31),
    INVOICE_FOR_CUSTUMER(9), PAY_IN(3), PAY_OUT(4), ZAM_KUCHENNE(0), NOTA_OBCIAZENIOWA(0), DOMESTIC_RELEASE(15),
    EXTERNAL_RELEASE(1015), PRZYJECIE_ZUZYTYCH_OPAKOWAN(0), ZWROT_DO_DOSTAWCY(0), INTERNAL_DELIVERY_CORRECTION(0),
    INVENTORY(0), WASTE(0), EXTERNAL_DELIVERY(0), INTERNAL_DELIVERY(0), EXTERNAL_ORDER(0), INTERNAL_ORDER(0),
    EXTERNAL_ISSUE(0), INTERNAL_ISSUE(0), RECLAMATION(0), PRZESUNIECIE_TOAWRU_PRZECENIONEGO(0), SAFE_OPEN(21),
    SAFE_CLOSE(22), SAFE_PAY_IN(23), SAFE_PAY_OUT(24), SAFE_RELEASE(26), SAFE_ACCEPTATION(25), SAFE_INVENTORY(27);

    private final int code;

    ReceiptType(int code) {
        this.code = code;
    }

    /** The document type the POS database keeps the document under (Receipt.Type); 0 for none yet. */
    public int getCode() {
        return code;
    }
}
