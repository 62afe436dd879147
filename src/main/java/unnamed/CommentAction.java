/*
 * Handles the comment button: it asks the chooser for a comment and, when one is picked, stores it
 * on the invoice and shows it in the remarks field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The comment button of the invoice panel: the comment chosen goes into the comment field; a change
 * of a stored invoice's comment is marked.
 */
class CommentAction implements ActionListener {

    final AbstractInvoice owner;
    final CommentChooser chooser;

    CommentAction(AbstractInvoice owner, CommentChooser chooser) {
        this.owner = owner;
        this.chooser = chooser;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String comment = chooser.choose();
        if (comment != null) {
            // The flag is ORed, so once set it stays set. Picking the same text as the pending one
            // leaves it as it was, and a cancelled (null) choice changes nothing at all.
            owner.commentSet |= !comment.equals(owner.pendingText);
            owner.pendingText = comment;
            owner.remarksField.setText(comment);
        }
    }
}
