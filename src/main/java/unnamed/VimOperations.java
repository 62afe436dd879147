/*
 * Runs the operations the remote peer requests by code, and checks operator credentials against
 * the database. execute compares the code with the two codes held by the VimClient. It returns a
 * success response only when the operation ran without error. check opens a fresh operator login
 * on each call.
 */
package unnamed;

import javax.security.auth.login.FailedLoginException;

import pl.com.galnolix.pcpos7.application.main.DatabaseConfig;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.posvimana.OperationResponse;
import pl.com.galnolix.posvimana.VimanaException;
import pl.com.galnolix.posvimana.VimanaMessage;

/**
 * The operations the remote peer asks for by their codes (the VimClient's settings
 * OperationCode...), and the checks of an operator's login and password.
 */
class VimOperations {

    private final VimClient client;

    VimOperations(VimClient client) {
        this.client = client;
    }

    /** Runs the operation: the fiscal daily report, or the printing of the kept card slips. */
    VimanaMessage execute(String code) {
        try {
            // A null code throws here and, like any other failure, leaves this method as a
            // VimanaException.
            if (code.equals(client.fiscalReportCode)) {
                MainApplication.getFiscalPrinter().printDailyReport();
            } else if (code.equals(client.cardReceiptsCode)) {
                for (CardReceiptStore.Slip slip : MainApplication.getCardReceipts().getPending()) {
                    MainApplication.getCardPaymentPrinter().printLines(slip.title, slip.lines);
                    // Each slip is marked printed right after it prints. A failure therefore stops
                    // the loop with the later slips still pending.
                    MainApplication.getCardReceipts().markPrinted(slip);
                }
            } else {
                throw new VimanaException("Nieobsługiwana operacja " + code);
            }
        } catch (Exception e) {
            // VimanaExceptions pass through unchanged; anything else is wrapped, so callers see a
            // single exception type.
            throw e instanceof VimanaException ? (VimanaException) e : new VimanaException(e);
        }
        OperationResponse response = new OperationResponse();
        response.setCode(code);
        response.setSuccess(true);
        return response;
    }

    /** Whether the operator of the login has the password. */
    boolean check(String login, String password) {
        DatabaseConfig db = MainApplication.getDatabaseConfig();
        try {
            new OperatorLogin(db.getUrl(), db.getUser(), db.getPassword(), PosCacheFactory.getInstance(), false)
                    .login(login, password);
            return true;
        } catch (FailedLoginException | DbConnectionException e) {
            return false;
        }
    }
}
