/*
 * Contract that VimanaConnection dispatches onto by reflection. Every parameter is a String,
 * because values on the line are strings, and a method is matched only by its name and its
 * argument count.
 */
package pl.com.galnolix.posvimana;

/**
 * The requests of the remote sale peer, each named on the wire by its method's name with its
 * arguments in order (VimanaMessage). The four answers (setVerifyResult, setVerifyCode,
 * setResponse, cancel) are handed over at once, while the other requests run one at a time.
 */
public interface VimanaListener {

    /**
     * The method name is the wire name: renaming a method means the peer has to send the new name,
     * or its lines fall through to onMessage.
     */
    void startTransaction(String storeId, String cashierId);

    void startPaymentSession();

    void fetchPaymentResult();

    /**
     * isForward arrives as text; any conversion to a boolean is left to the implementation.
     */
    void setForwardMode(String itemCode, String isForward);

    void processBarcode(String kod);

    void processCardReport(String itemCode, String quantityString);

    void processCardReceipt(String itemCode, String discount, String reason);

    void sendCardTransaction(String discount, String reason);

    void processCardCancel(String itemCode);

    void checkCardStatus();

    void confirmCardTransaction(String nip);

    void setVerifyResult(String result);

    void setVerifyCode(String code);

    void setResponse(String message);

    void cancel();

    void handleScannerMode(String isManual, String customerCode);

    void sendStatus();

    void readCardTotals();

    void processCardPayment(String paymentMethod, String amountString, String terminalCode);

    void readCardRecord();

    /**
     * The arguments are taken from the request's fields in their order on the line, not by their
     * keys.
     */
    void sendCheckResult(String checkCode, String answer, String requestId);

    void runOperation(String opCode);

    void setScannerState(String state);

    /** A line that names no request. */
    void onMessage(String msg);
}
