/*
 * Export handler bound to the main frame, which it takes from AppConfig at construction.
 */
package unnamed;

/** The remote peer's receipts are exported as the station's own ones, with the main window's progress. */
class VimExportContext extends DefaultHandler {

    VimExportContext() {
        super(AppConfig.getMainFrame());
    }
}
