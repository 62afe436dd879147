package unnamed;

/**
 * The date a document list is filtered and sorted by.
 */
public enum DocumentDateColumn {
    /** Receipt.OperationDate. */
    OperationDate,
    /** DocExt.DeliveryDateTime. */
    DeliveryDateTime,
    /** DocExt.IssueDateTime. */
    IssueDateTime,
    /** Receipt.LastUpdate. */
    LastUpdate
}
