package unnamed;

/**
 * A client contract filled in from contract files through an office program (host, port) and
 * printed. Joined with the CRM job; until then it cannot be made.
 */
public class ContractModel {

    public ContractModel(SessionInfo session, String program, String host, int port,
            String[] contractFiles, String contractDirectory, String printerName, Object cashier) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
