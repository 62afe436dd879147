package pl.com.galnolix.pcpos7.application.main;

import unnamed.ClientRepository;
import unnamed.InvoiceRepository;

/**
 * The stored contractors and invoices. Joined with the invoice jobs; until then its members throw.
 */
public final class Repositories {

    private Repositories() {
    }

    public static ClientRepository clients() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static InvoiceRepository documents() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
