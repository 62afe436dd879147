package pl.com.galnolix.posvimana;

/** The receipt closed. */
public class VimCloseReceiptResponse extends VimResponse {
}
