package unnamed;

/**
 * Chooser of the invoice comment from the numerator's list. Joined with the invoice jobs.
 */
class CommentChooser {

    final InvoicePanel owner;

    CommentChooser(InvoicePanel owner) {
        this.owner = owner;
    }
}
