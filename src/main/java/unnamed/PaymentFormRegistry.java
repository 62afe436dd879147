/*
 * Loads the payment forms and currencies once, when constructed, and serves them by index. The
 * default currency is simply the first one loaded, or null when the list is empty. Indexes run
 * from 0 to getCount() - 1.
 */
package unnamed;

import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The active payment forms a document may be paid with, in the default currency.
 */
public class PaymentFormRegistry {

    private final List<DocumentSource.Form> forms;
    private final DocumentSource.Currency currency;

    /** @throws DbException when the forms or currencies cannot be read */
    public PaymentFormRegistry() {
        forms = DocumentSource.loadForms(MainApplication.getDatabase().getSession());
        List<DocumentSource.Currency> currencies = DocumentSource.loadCurrencies(MainApplication.getDatabase().getSession());
        currency = currencies.isEmpty() ? null : currencies.get(0);
    }

    public int getCount() {
        return forms.size();
    }

    public Entry getEntry(int index) {
        // A new Entry wraps the form on every call, so two calls with the same index give
        // different Entry objects around the same form.
        return new Entry(forms.get(index));
    }

    /** The default currency (null when none is active). */
    public DocumentSource.Currency getCurrency() {
        return currency;
    }

    /** An entry of the registry: its payment form. */
    public static final class Entry {

        private final DocumentSource.Form form;

        Entry(DocumentSource.Form form) {
            this.form = form;
        }

        public DocumentSource.Form getPaymentForm() {
            return form;
        }
    }
}
