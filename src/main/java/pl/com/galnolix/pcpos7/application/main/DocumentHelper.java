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

    public static Locale getInputLocale() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static InputMode getInputMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static SafeDocument createDocument(ReceiptType type, DocumentService service, int storageId, boolean safe,
            boolean print) throws SafeDocumentException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
