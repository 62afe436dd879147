package pl.com.galnolix.posvimana;

/** The receipt printed, saved and closed. */
public class VimCloseReceiptOkResponse extends VimResponse {
}
