/*
 * Inspects one answer record from the head office and passes it back unchanged. When the answer
 * names a document under BrakujacyDokument, a warning tagged [sendLotClear] with the target and
 * that document is logged.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Reads the head office's answer to a package of lot settlements of an export of the handler: a
 * settlement whose document the head office does not have yet (BrakujacyDokument) stops the
 * export until that document went out.
 */
public class LotClearResponseHandler {

    private final ExportHandler target;

    public LotClearResponseHandler(DataExchangeHandler handler, ExportHandler target) {
        this.target = target;
    }

    /** The answer, after a missing document is logged. */
    public DataRecord accept(DataRecord answer) {
        if (answer.has("BrakujacyDokument")) {
            MainApplication.getLogger().log(Level.WARNING, "[sendLotClear] " + target + ": brak dokumentu "
                    + answer.getString("BrakujacyDokument") + " w centrali");
        }
        // The same record is returned in every case, whether or not a missing document was found.
        return answer;
    }
}
