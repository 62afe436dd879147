/*
 * Holds the filter choices the document list is read with, and reloads that list whenever one of
 * its documents changes. The two statuses are plain fields behind accessors, while the operator
 * and product lists are handed out as they are. The worker gives access to the window that gets
 * reloaded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pos72db.DocumentStatus;

/**
 * The selections of the document-list filter: order status, customer-order status, operators and
 * products (the lists are filled in place). Nothing selected (null status, empty lists) filters
 * nothing. The filter of a list window is told when a document of the list changes.
 */
public class ReceiptFilter implements TicketListener {

    private DocumentStatus orderStatus;
    private DocumentStatus customerOrderStatus;
    /**
     * Final and never replaced, so the lists returned by getOperatorIds and getProductIds are the
     * filter's own state.
     */
    private final List<Integer> operatorIds = new ArrayList<>();
    private final List<Integer> productIds = new ArrayList<>();
    private final ReceiptWorker worker;
    private final ButtonFactory buttonFactory;
    private final SessionContext session;

    /** The filter of the list window whose documents the worker reads. */
    public ReceiptFilter(ReceiptWorker worker, ButtonFactory buttonFactory, SessionContext session) {
        this.worker = worker;
        this.buttonFactory = buttonFactory;
        this.session = session;
    }

    public DocumentStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(DocumentStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public DocumentStatus getCustomerOrderStatus() {
        return customerOrderStatus;
    }

    public void setCustomerOrderStatus(DocumentStatus customerOrderStatus) {
        this.customerOrderStatus = customerOrderStatus;
    }

    public List<Integer> getOperatorIds() {
        return operatorIds;
    }

    public List<Integer> getProductIds() {
        return productIds;
    }

    /** The list is read again, to show the document as it is now. */
    @Override
    public void onDocumentChanged(DocumentId docId) {
        // Reloads the whole window whatever docId is; the id itself is not used.
        worker.getWindow().reload();
    }
}
