package unnamed;

/**
 * Makes the CRM client service.
 */
public final class ClientServices {

    private ClientServices() {
    }

    public static ClientService create(DbSession crmDatabase, String schema) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
