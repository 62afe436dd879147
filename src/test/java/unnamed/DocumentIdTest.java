/*
 * Checks that DocumentId orders, prints and hashes as a key made of integer parts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentIdTest {

    @Test
    void ordersPartByPartWithPrefixesFirst() {
        // Parts are compared from the first: 2 < 3 decides, even though the second part 900 is
        // larger than 1.
        assertTrue(new DocumentId(2, 900).compareTo(new DocumentId(3, 1)) < 0);
        assertTrue(new DocumentId(3, 10).compareTo(new DocumentId(3, 9)) > 0);
        // When all shared parts are equal, the shorter id sorts first.
        assertTrue(new DocumentId(3, 10).compareTo(new DocumentId(3, 10, 1)) < 0);
        // An id with no parts sorts before the single-part id 0.
        assertTrue(new DocumentId().compareTo(new DocumentId(0)) < 0);
        assertEquals(0, new DocumentId(3, 10).compareTo(new DocumentId(3, 10).copy()));
    }

    @Test
    void stringFormJoinsPartsAndKeepsSingleKeysNumeric() {
        // VatInvoiceDialog reads a payment form id back with Integer.valueOf(id.toString()).
        assertEquals(17, Integer.valueOf(new DocumentId(17).toString()).intValue());
        assertEquals("3/1024/2", new DocumentId(3, 1024, 2).toString());
        // An id with no parts prints as an empty string and reports itself empty.
        assertEquals("", new DocumentId().toString());
        assertTrue(new DocumentId().isEmpty());
    }

    @Test
    void equalIdsFindTheSameMapEntry() {
        Map<DocumentId, String> names = new HashMap<>();
        names.put(new DocumentId(3, 1024), "receipt");
        assertEquals("receipt", names.get(new DocumentId(3, 1024)));
        // The same parts in another order make a different key, so the lookup finds nothing.
        assertEquals(null, names.get(new DocumentId(1024, 3)));
    }
}
