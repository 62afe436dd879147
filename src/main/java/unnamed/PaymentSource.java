/*
 * Loads the payment forms once, when constructed, and looks them up by id with a linear scan over
 * that list.
 */
package unnamed;

import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The payment forms the stored documents refer to by id, for lists and printouts.
 */
public class PaymentSource {

    private final List<DocumentSource.Form> forms = DocumentSource.loadForms(MainApplication.getDatabase().getSession());

    /** The active payment form of the id, or null when there is none. */
    public PaymentForm getForm(Integer id) {
        for (DocumentSource.Form form : forms) {
            // A null id never matches, and the first form with the id is returned.
            if (id != null && form.getId().getValue() == id) {
                return form;
            }
        }
        return null;
    }
}
