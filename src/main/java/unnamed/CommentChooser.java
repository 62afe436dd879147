/*
 * Shows a selection dialog of the invoice's offered comments over the main frame's modal parent
 * and returns the one picked.
 */
package unnamed;

import javax.swing.JOptionPane;

/**
 * Chooser of the invoice comment from the comments the numerator offers.
 */
class CommentChooser {

    final AbstractInvoice owner;

    CommentChooser(AbstractInvoice owner) {
        this.owner = owner;
    }

    /** The comment chosen (the one before marked), or null when the choice was cancelled. */
    String choose() {
        String[] comments = owner.getOfferedComments();
        // With no comments offered, no dialog appears and null is returned, just as for a cancel.
        if (comments.length == 0) {
            return null;
        }
        // The pending text is preselected, or the first comment when it is empty; pendingText must
        // not be null here, or isEmpty throws.
        return (String) JOptionPane.showInputDialog(AppConfig.getMainFrame().modalParent(), "Komentarz", "Komentarz",
                JOptionPane.QUESTION_MESSAGE, null, comments, owner.pendingText.isEmpty() ? comments[0] : owner.pendingText);
    }
}
