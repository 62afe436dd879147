package unnamed;

import javax.swing.JOptionPane;

/**
 * Chooser of the invoice comment from the comments the numerator offers.
 */
class CommentChooser {

    final InvoicePanel owner;

    CommentChooser(InvoicePanel owner) {
        this.owner = owner;
    }

    /** The comment chosen (the one before marked), or null when the choice was cancelled. */
    String choose() {
        PendingItems offered = owner.numbering.getPendingItems();
        String[] comments = new String[offered.count()];
        for (int i = 0; i < comments.length; i++) {
            comments[i] = offered.get(i);
        }
        if (comments.length == 0) {
            return null;
        }
        return (String) JOptionPane.showInputDialog(AppConfig.getMainFrame().modalParent(), "Komentarz", "Komentarz",
                JOptionPane.QUESTION_MESSAGE, null, comments, owner.pendingText.isEmpty() ? comments[0] : owner.pendingText);
    }
}
