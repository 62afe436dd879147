package pl.com.galnolix.posvimana;

/** The receipt cancelled. */
public class VimResponseCancelOk extends VimResponse {
}
