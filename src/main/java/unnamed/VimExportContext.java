package unnamed;

/** The remote peer's receipts are exported as the station's own ones. */
class VimExportContext implements ExportContext {
}
