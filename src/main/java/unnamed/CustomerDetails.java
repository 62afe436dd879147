/*
 * Collects what a receipt is told about its customer apart from the customer record. The name and
 * phone start as empty strings and the card flag starts false, until the package-level setters
 * change them.
 */
package unnamed;

/**
 * The customer data a receipt is given besides its customer: the name and phone number typed for
 * it, and whether the card was taken as a loyalty card.
 */
public class CustomerDetails {

    private String name = "";
    private String phone = "";
    private boolean cardSelected = false;

    void setName(String name) {
        this.name = name;
    }

    void setPhone(String phone) {
        this.phone = phone;
    }

    void setCardSelected(boolean cardSelected) {
        this.cardSelected = cardSelected;
    }
}
