/*
 * Builds a document list whose window comes from DocumentListFactory.createMultiReceiptWindow and
 * passes it to DocumentListPanel's package constructor, which sets type, title and columns. Unlike
 * the panel's public constructor, this path takes the type's name from DocumentTypes and leaves
 * ReportDefaults untouched.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainApplication.DocumentTypes;

/**
 * The document list window of the mini-market: the documents of the filter's kind
 * (DocumentListFactory's list), named by the document types, with the columns the list settings
 * keep for the type.
 *
 * @see DocumentListPanel
 */
public class DocumentListView extends DocumentListPanel {

    /** The source and the extra are what the frame reads the list with: the list reads its own. */
    public DocumentListView(DocumentFilter filter, DocumentListSource source, DocumentTypes documentTypes,
            Object extra, MainAppFrame frame, DataRecord listSettings) {
        super(DocumentListFactory.createMultiReceiptWindow(frame, MainApplication.getParams(), MainApplication.getLogger(),
                null, null, ""), filter.getType(), documentTypes.getName(filter.getType()), listSettings);
    }
}
