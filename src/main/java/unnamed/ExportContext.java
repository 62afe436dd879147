package unnamed;

/**
 * Exports documents of the station on behalf of the main window.
 */
public interface ExportContext {
}
