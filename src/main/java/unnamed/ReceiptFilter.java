package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pos72db.DocumentStatus;

/**
 * The selections of the document-list filter: order status, customer-order status, operators and
 * products (the lists are filled in place). Nothing selected (null status, empty lists) filters
 * nothing.
 */
public class ReceiptFilter {

    private DocumentStatus orderStatus;
    private DocumentStatus customerOrderStatus;
    private final List<Integer> operatorIds = new ArrayList<>();
    private final List<Integer> productIds = new ArrayList<>();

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
}
