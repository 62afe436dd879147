package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication.DocumentTypes;

/**
 * The document list window of the mini-market.
 */
public class DocumentListView implements ContentView {

    public DocumentListView(DocumentFilter filter, DocumentListSource source, DocumentTypes documentTypes,
            Object extra, MainAppFrame frame, DataRecord listSettings) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
