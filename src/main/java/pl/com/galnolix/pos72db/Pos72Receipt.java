/*
 * An immutable holder of four values given to the constructor and returned unchanged by the
 * getters; posId and receiptId identify the document, while documentNumber and type describe it.
 * It has no equals or hashCode, so two instances with the same values still compare unequal.
 */
package pl.com.galnolix.pos72db;

/**
 * The header of a stored document as the data exchange names it in its log: station, number in
 * the station, document number and type.
 */
public class Pos72Receipt {

    private final int posId;
    private final int receiptId;
    private final String documentNumber;
    private final int type;

    public Pos72Receipt(int posId, int receiptId, String documentNumber, int type) {
        this.posId = posId;
        this.receiptId = receiptId;
        this.documentNumber = documentNumber;
        this.type = type;
    }

    public int getPosId() {
        return posId;
    }

    public int getReceiptId() {
        return receiptId;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public int getType() {
        return type;
    }
}
