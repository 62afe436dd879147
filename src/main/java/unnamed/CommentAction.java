package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The comment button of the invoice panel. Joined with the invoice jobs; until then it throws.
 */
class CommentAction implements ActionListener {

    final InvoicePanel owner;
    final CommentChooser chooser;

    CommentAction(InvoicePanel owner, CommentChooser chooser) {
        this.owner = owner;
        this.chooser = chooser;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
