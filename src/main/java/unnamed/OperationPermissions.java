/*
 * Reads and stores the chosen columns of a document list as a comma-separated entry under the
 * list's key in the ListColumns section of the application parameters. It also opens the frame's
 * progress dialog for reading a list. The column list read here is what saveSelection later writes
 * back, joined with commas.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The columns of the list frames of the documents, kept in the settings file under the list's
 * key ([ListColumns] key: the column ids separated by commas; none kept shows every column),
 * and the progress of reading a list.
 */
public final class OperationPermissions {

    private static final String SECTION = "ListColumns";

    private OperationPermissions() {
    }

    /** The columns kept for the list of the key. */
    public static ArrayList getOperations(String key, boolean all, Object filter) throws ApplicationException {
        // The stored entry is copied into a mutable ArrayList so that callers can add or remove
        // columns. List.of throws NullPointerException if the read list holds a null.
        return new ArrayList<>(List.of(MainApplication.getParams().getList(SECTION, key)));
    }

    /** The progress of reading the list of the columns; the list frame ends it once the list is read. */
    public static CashierUser selectOperator(MainAppFrame frame, ArrayList operations) throws ApplicationException {
        // Opens the frame's progress dialog titled for the document list, with zero as its second
        // argument and every option off.
        return frame.openProgressDialog("Lista dokumentów", 0, false, false, false, false);
    }

    public static CashierUser selectOperator(MainAppFrame frame, ArrayList operations, int id, boolean all)
            throws ApplicationException {
        // Delegates to the two-argument form.
        return selectOperator(frame, operations);
    }

    /** Keeps the columns of the list of the key, when it has any. */
    public static void saveSelection(CashierUser operator, ArrayList operations, String key) throws ApplicationException {
        // An empty selection writes nothing, so the columns stored earlier stay.
        if (operations.isEmpty()) {
            return;
        }
        try {
            // The entries are joined with commas, e.g. [id, date] is stored as "id,date". Each
            // entry must be a CharSequence, or the join throws ClassCastException.
            MainApplication.getParams().setString(SECTION, key, String.join(",", operations));
        } catch (IOException e) {
            // A failed write of the settings file is rethrown as ApplicationException with the
            // same message.
            throw new ApplicationException(e.getMessage(), e);
        }
    }
}
