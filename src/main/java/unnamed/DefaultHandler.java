package unnamed;

/**
 * The export of the main window's documents.
 */
public class DefaultHandler implements ExportContext {

    private final MainAppFrame frame;

    public DefaultHandler(MainAppFrame frame) {
        this.frame = frame;
    }
}
