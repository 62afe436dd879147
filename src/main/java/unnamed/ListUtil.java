/*
 * Static helpers that link basket lists with document list windows. The ids of a basket list are
 * read from the Koszyk settings under a key. They are handed, with a new multi-receipt list
 * window, to a ListContext, and they are written back from that context under the same key. The
 * class cannot be instantiated.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The basket lists: loading, the list context and saving. A basket list holds the ids of the
 * documents chosen in it, kept in the settings (section SECTION) under its key.
 */
public final class ListUtil {

    /** The settings section of the basket lists. */
    static final String SECTION = "Koszyk";

    private ListUtil() {
    }

    /** The ids of the documents of the basket list of the key (it keeps its own only: all and filter widen nothing). */
    public static ArrayList loadBasketList(String key, boolean all, Object filter) {
        return DocumentSet.read(SECTION, key);
    }

    /** The list of the documents of the type id (DocumentListFactory), the documents of the basket list chosen in it. */
    public static ListContext createBasketContext(MainAppFrame frame, ArrayList list, int id, boolean all) {
        // The window gets the program's parameters and logger and no further options. The context
        // is built from that window and the basket's ids.
        ListContext context = new ListContext(DocumentListFactory.createMultiReceiptWindow(frame,
                MainApplication.getParams(), MainApplication.getLogger(), null, null, ""), list);
        // The type id is written into the window's criteria right after the window is made and
        // before the context is returned.
        context.getWindow().getCriteria().setDocumentType(id);
        return context;
    }

    /** The documents chosen in the list become the basket list, kept under the key. */
    public static void saveBasketList(ListContext context, ArrayList list, String key) throws ApplicationException {
        try {
            context.keep(list, SECTION, key);
        } catch (SettingsException e) {
            // A settings failure is passed on as an ApplicationException with the same message and
            // the cause attached.
            throw new ApplicationException(e.getMessage(), e);
        }
    }
}
