package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.ApplicationException;

/**
 * The basket lists: loading, the list context and saving.
 */
public final class ListUtil {

    private ListUtil() {
    }

    public static ArrayList loadBasketList(String key, boolean all, Object filter) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static ListContext createBasketContext(MainAppFrame frame, ArrayList list, int id, boolean all) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void saveBasketList(ListContext context, ArrayList list, String key) throws ApplicationException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
