/*
 * Static helpers that read the typed-input locale and input mode from the [Display] group, and
 * create safe or cash documents on the application's shared database session. Every method reaches
 * its state through MainApplication, so all of them need main to have loaded the settings and
 * opened the database first.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.Locale;

import unnamed.DocumentService;
import unnamed.ReceiptType;
import unnamed.SafeDocument;
import unnamed.SafeDocumentException;

/**
 * The safe and cash documents, and the input settings of their descriptions.
 */
public final class DocumentHelper {

    private DocumentHelper() {
    }

    /** The language of what is typed ([Display] Locale, e.g. pl-PL). */
    public static Locale getInputLocale() {
        // forLanguageTag does not throw on a malformed tag. It keeps what it can parse, and an
        // entirely unparsable tag gives an empty Locale.
        return Locale.forLanguageTag(MainApplication.getParams().getString("Display", "Locale", "pl-PL"));
    }

    /** [Display] InputMode: how typed input is read. */
    public static InputMode getInputMode() {
        // STANDARD is the only constant, so any other InputMode text makes valueOf throw
        // IllegalArgumentException.
        return InputMode.valueOf(MainApplication.getParams().getString("Display", "InputMode", "STANDARD"));
    }

    /**
     * A new safe or cash document of the kind kept in the store (SafeDocument.create).
     *
     * @throws SafeDocumentException when there is no active currency or cash payment form
     */
    public static SafeDocument createDocument(ReceiptType type, DocumentService service, int storageId, boolean safe,
            boolean print) throws SafeDocumentException {
        return SafeDocument.create(type, MainApplication.getDatabase().getSession(), storageId);
    }
}
