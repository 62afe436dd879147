/*
 * Takes a payment form's kind and name when created, for showing in the combo.
 */
package unnamed;

/**
 * An entry of the payment-form combo of the invoice panel: the kind of the form and the text shown.
 */
class PaymentFormEntry {

    final PaymentKind kind;
    final String description;

    PaymentFormEntry(InvoicePanel owner, PaymentForm form) {
        this.kind = form.getKind();
        this.description = form.getName();
    }
}
