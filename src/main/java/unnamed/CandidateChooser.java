/*
 * Lists the candidates in a Swing input dialog and maps the selected label back to its customer by
 * position.
 */
package unnamed;

import javax.swing.JOptionPane;

/**
 * The dialog in which the cashier chooses one of several customers found: each by its name and
 * code, with its card when the card is to be chosen too. Given up, the choice has an empty key.
 */
public class CandidateChooser {

    private final BaseFrame frame;

    public CandidateChooser(BaseFrame frame) {
        this.frame = frame;
    }

    public CandidateChoice choose(CandidateKind kind, Customer[] candidates, String text, boolean withCard) {
        String[] names = new String[candidates.length];
        for (int i = 0; i < candidates.length; i++) {
            // The numbering keeps labels distinct even when two customers share a name and code,
            // so the match below finds the right one. For example: "2. Shop (K01)".
            names[i] = (i + 1) + ". " + candidates[i].getName() + " (" + candidates[i].getCode() + ")";
        }
        // candidates must not be empty, because names[0] is the preselected entry. The prompt is
        // prefixed according to kind, and a cancelled or closed dialog returns null.
        Object chosen = JOptionPane.showInputDialog(frame, (kind == CandidateKind.NIP ? "NIP " : kind
                == CandidateKind.LICENSE_PLATE ? "Numer rejestracyjny " : "") + text + ": wybierz klienta",
                "Wybór klienta", JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        for (int i = 0; i < candidates.length; i++) {
            if (names[i].equals(chosen)) {
                Customer customer = candidates[i];
                // When withCard is set, the customer's first card is taken; a customer with no
                // cards gives a null card id.
                return new CandidateChoice(customer.getId(), withCard && customer.getCardCount() > 0
                        ? customer.getCard(0).getId() : null);
            }
        }
        // This is reached only when nothing matched, that is, when the dialog was cancelled or
        // closed.
        return new CandidateChoice(PosCacheFactory.getInstance().emptyId(), null);
    }
}
