/*
 * Adapts a ListWindow to the ContentView contract. Construction sets the window's criteria to one
 * document type, titles the window with that type's name, and installs the columns that
 * ColumnCollector.shown picks from the list settings. The view methods then delegate straight to
 * the window. The public constructor works out window, type, name and settings from the frame's
 * arguments and also writes the print layout and format into ReportDefaults.
 */
package unnamed;

import java.awt.Component;

/**
 * The list of the documents of a kind (the document type of the filter) in the window of its
 * document set: several documents can be chosen and printed as one list (Drukuj) with the heading
 * and amount format of the print settings; the columns are those the column configuration keeps
 * for the type (all of them when it keeps none).
 */
public class DocumentListPanel implements ContentView {

    private final ListWindow window;

    /**
     * The source, the options and extras, the list of reference keys, the page, the context and the
     * fiscal and processing settings are what the frame has for the set's documents: the set's window
     * reads and prints them itself.
     */
    public DocumentListPanel(MainAppFrame frame, Object source, boolean option1, boolean option2,
            Object extra1, Object extra2, Object extra3, DocumentSet documents, DocumentFilter filter, DocumentList list,
            PrintSettings printSettings, PageRef page, DocumentContext context, FiscalSettings fiscalSettings,
            ProcessSettings processSettings, boolean option3) {
        this(documents.getWindow(), filter.getType(), StockDocuments.nameOf(filter.getType()),
                Session.getSettings().getListSettings());
        // The ReportDefaults fields are static, so these two assignments are shared by all lists
        // and are overwritten by each panel built through this constructor. The package
        // constructor leaves them as they are.
        ReportDefaults.defaultLayout = printSettings.getLayout();
        ReportDefaults.defaultFormat = printSettings.getFormat();
    }

    DocumentListPanel(ListWindow window, int type, String name, DataRecord listSettings) {
        this.window = window;
        window.getCriteria().setDocumentType(type);
        window.setTitle("Lista dokumentów: " + name);
        window.setColumns(ColumnCollector.shown(listSettings, type));
    }

    @Override
    public void attach(ViewHost host) {
        window.attach(host);
    }

    @Override
    public Component getButtonPanel() {
        return window.getButtonPanel();
    }

    @Override
    public boolean isResizable() {
        // Always true, whatever the window holds.
        return true;
    }
}
