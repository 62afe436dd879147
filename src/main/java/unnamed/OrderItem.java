/*
 * Holds one row of the order queue as mutable fields that the queue reads directly within the
 * package. The constructor copies the row's columns, turning Flagged into a boolean and Status
 * into an OrderStatus. updateFrom later copies a re-read item's fields into this one, keeping id
 * and queue, so anything already holding this object sees the new data.
 */
package unnamed;

/**
 * An operator's order in the order queue, read from a row of the OperatorOrder table: its id and
 * number, the operator who placed it, the operator now responsible for it (Owner), whether it is
 * still to be done (Flagged), the document made of it and its state with the messages built for it.
 */
class OrderItem {

    /**
     * The only field that is final; updateFrom never touches it or id.
     */
    final OrderQueue queue;
    int id;
    String number;
    String operator;
    String ownerName;
    boolean flagged;
    DocumentId documentId;
    OrderStatus status;
    /**
     * Both messages start as null and are not set by anything shown here.
     */
    String doneMessage = null;
    String partialMessage = null;

    OrderItem(OrderQueue queue, DataRecord data) {
        this.queue = queue;
        id = data.getInt("OrderId");
        number = data.getString("Number");
        operator = data.getString("Operator");
        ownerName = data.getString("Owner");
        // Any non-zero value, e.g. 1 or -1, counts as still to be done.
        flagged = data.getInt("Flagged") != 0;
        // Reads the raw value first, so a null DocumentId gives a null id instead of being handed
        // to getId.
        documentId = data.getValue("DocumentId") == null ? null : data.getId("DocumentId");
        // Codes other than 1 and 2 become WAITING.
        status = OrderStatus.fromCode(data.getInt("Status"));
    }

    int getId() {
        return id;
    }

    String getOperator() {
        return operator;
    }

    /** The operator now responsible for the order. */
    Owner getOwner() {
        // A new Owner on each call, built from the current ownerName, so it reflects the last
        // updateFrom.
        return new Owner(ownerName);
    }

    /**
     * Takes over the data of the order read again; with status also its state (a row of the
     * database), otherwise the state the queue gave it stays.
     */
    void updateFrom(OrderItem other, boolean status) {
        number = other.number;
        operator = other.operator;
        ownerName = other.ownerName;
        flagged = other.flagged;
        documentId = other.documentId;
        // With status false the local state survives: an item the queue has marked DONE stays DONE
        // even if the re-read row still says WAITING.
        if (status) {
            this.status = other.status;
        }
    }

    /** The operator responsible for an order. */
    static final class Owner {

        private final String name;

        Owner(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }
}
