package unnamed;

/**
 * Makes the editor of the printout documents.
 */
public final class DocumentEditors {

    private DocumentEditors() {
    }

    public static ContentView createEditor(DocumentStudio studio, MainAppFrame frame, DocumentOwner owner,
            ValueTable operators, DocumentEditorSupport support) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
