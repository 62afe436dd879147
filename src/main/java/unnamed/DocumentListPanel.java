package unnamed;

/**
 * The list of documents of a document set, to print or process them.
 */
public class DocumentListPanel implements ContentView {

    public DocumentListPanel(MainAppFrame frame, Object source, boolean option1, boolean option2,
            Object extra1, Object extra2, Object extra3, DocumentSet documents, DocumentFilter filter, DocumentList list,
            PrintSettings printSettings, PageRef page, DocumentContext context, FiscalSettings fiscalSettings,
            ProcessSettings processSettings, boolean option3) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
