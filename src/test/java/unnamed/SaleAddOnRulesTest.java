/*
 * Checks OrderQueue and AutoLabelPrintPanel without a window. A shared listener records every
 * queue callback as a short string in events, so the tests compare the exact sequence of added,
 * updated, removed, waiting and done calls. Rows are built as records under the queue's column
 * names and fed through a DeviceIterator over a fixed list, one list per load.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the sale's add-ons rest on: the states and messages of the operators' order queue,
 * and the lead-time check of the shelf label settings.
 */
class SaleAddOnRulesTest {

    /**
     * New for each test, since JUnit creates a new instance for each test method by default.
     */
    private final List<String> events = new ArrayList<>();

    private final OrderListener listener = new OrderListener() {
        @Override
        public void onAdded(OrderItem item) {
            events.add("added " + item.id);
        }

        @Override
        public void onUpdated(OrderItem item) {
            events.add("updated " + item.id);
        }

        @Override
        public void onRemoved(OrderItem item) {
            events.add("removed " + item.id);
        }

        @Override
        public void onWaiting(int orderId) {
            events.add("waiting " + orderId);
        }

        @Override
        public void onDone(int orderId) {
            events.add("done " + orderId);
        }
    };

    @Test
    void onlyFlaggedOrdersEnterTheQueueAndAnUnflaggedOneIsRemovedOnceButKept() {
        OrderQueue queue = new OrderQueue(listener);
        // Of three rows only order 1 is added: order 2 is unflagged and order −1 has a negative
        // id.
        queue.load(rows(row(1, "Jan", "Jan", 1), row(2, "Jan", "Jan", 0), row(-1, "Jan", "Jan", 1)));
        assertEquals(List.of("added 1"), events);
        // The same id with a new operator counts as an update.
        queue.load(rows(row(1, "Ewa", "Jan", 1)));
        queue.load(rows(row(1, "Ewa", "Jan", 0)));
        // A second unflagged load of the same order raises no second removal, and the order stays
        // in the queue with its last operator.
        queue.load(rows(row(1, "Ewa", "Jan", 0)));
        assertEquals(List.of("added 1", "updated 1", "removed 1"), events);
        assertEquals(1, queue.size());
        assertEquals("Ewa", queue.get(0).getOperator());
    }

    @Test
    void doneAndPartlyDoneMessagesNameTheOperatorAndTheNewOwnerAndAreClearedPerOperator() {
        OrderQueue queue = new OrderQueue(listener);
        queue.load(rows(row(1, "Jan", "Jan", 1), row(2, "Ewa", "Ola", 1), row(3, "Jan", "Jan", 1)));
        // A null name leaves the row's operator in the message, while Ala replaces Ewa in order
        // 2's message; order 1, whose owner equals its operator, gets no owner sentence.
        queue.markDone(1, null);
        queue.markDone(2, "Ala");
        // A partial completion fills the partial list and fires no done callback.
        queue.markPartialDone(3, null);
        assertEquals(List.of("Zlecenie nr Z1 operatora Jan zostało wykonane.",
                "Zlecenie nr Z2 operatora Ala zostało wykonane. Za zlecenie odpowiada teraz operator Ola."),
                queue.getDoneMessages());
        assertEquals(List.of("Zlecenie nr Z3 operatora Jan zostało częściowo zrealizowane"), queue.getPartialMessages());
        assertTrue(events.contains("done 2") && !events.contains("done 3"), events.toString());

        // Clearing by Jan removes only the messages of orders run by Jan, leaving order 2's
        // message.
        queue.clearDoneMessage("Jan");
        queue.clearPartialMessage("Jan");
        assertEquals(1, queue.getDoneMessages().size());
        assertTrue(queue.getPartialMessages().isEmpty());
        // Moving order 2 back to waiting also drops its done message.
        queue.setWaiting(2);
        assertEquals(OrderStatus.WAITING, queue.findById(2).status);
        assertTrue(queue.getDoneMessages().isEmpty());
    }

    @Test
    void leadTimesTakeHoursUpToTwentyFourAndMinutesUpToFiftyNine() {
        AutoLabelPrintPanel panel = new AutoLabelPrintPanel(null, null);
        // The flag picks hours, which accept 0 to 24, while minutes accept 0 to 59. A leading plus
        // passes, but empty, negative or non-digit text fails.
        assertTrue(panel.isValidTime("24", true));
        assertTrue(panel.isValidTime("0", false));
        assertTrue(panel.isValidTime("+5", true));
        assertFalse(panel.isValidTime("25", true));
        assertFalse(panel.isValidTime("60", false));
        assertFalse(panel.isValidTime("-1", false));
        assertFalse(panel.isValidTime("", true));
        assertFalse(panel.isValidTime("7a", true));
    }

    /**
     * Builds one queue row under the column names the queue reads, with no document and status 0.
     */
    private static DataRecord row(int id, String operator, String owner, int flagged) {
        MutableDataRecord row = new MutableDataRecord();
        row.put("OrderId", id);
        row.put("Number", "Z" + id);
        row.put("Operator", operator);
        row.put("Owner", owner);
        row.put("Flagged", flagged);
        row.put("DocumentId", null);
        row.put("Status", 0);
        return row;
    }

    /**
     * Feeds the rows in order through a DeviceIterator whose close does nothing.
     */
    private static DeviceIterator rows(DataRecord... rows) {
        Iterator<DataRecord> all = List.of(rows).iterator();
        return new DeviceIterator() {
            @Override
            public boolean hasNext() {
                return all.hasNext();
            }

            @Override
            public DataRecord next() {
                return all.next();
            }

            @Override
            public void close() {
            }
        };
    }
}
