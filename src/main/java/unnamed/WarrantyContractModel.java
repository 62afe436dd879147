package unnamed;

/**
 * A warranty contract filled in from warranty files through an office program (host, port) and
 * printed. Joined with the CRM job; until then it cannot be made.
 */
public class WarrantyContractModel {

    public WarrantyContractModel(SessionInfo session, String program, String host, int port,
            String[] warrantyFiles, String contractDirectory, String printerName, Object cashier) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
