package unnamed;

import pl.com.galnolix.pcpos7.application.main.CustomerDisplay;
import pl.com.galnolix.pcpos7.application.main.DialogButton;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The data of an invoice being issued; isCancelled after it closes.
 */
public class InvoiceSettingsDialog implements ContentView {

    public InvoiceSettingsDialog(MainAppFrame frame, InvoiceFormModel form, PosDatabase.Documents documents,
            DialogButton okButton, DialogButton cancelButton, boolean printSystemNumber,
            CustomerDisplay display, DatabaseMode mode, boolean option1, Object invoiceOption,
            boolean offlineInvoice, boolean offlineInvoiceStatus) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isCancelled() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
