/*
 * Builds a check-box list inside a host and writes the chosen keys back into the caller's
 * selection list. attach must run first: it fills the content panel, resets the accepted flag and
 * creates one box per item. OK runs confirm, which checks the limit, replaces the selection and
 * closes the host; Cancel only closes it. Afterwards, isAccepted tells the caller whether the
 * selection was replaced.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * Chooses items of a list (columns, products, rule types, documents) by ticking them. The keys of
 * the items chosen replace the selection list when the choice is confirmed, in the list's order.
 */
class ColumnsDialog implements ContentView {

    final ButtonFactory buttonFactory;
    final List<ColumnSpec> items;
    final List selection;
    final String title;
    /** The most items that may be chosen; -1 for no limit. */
    final int limit;
    /**
     * One check box per item, in the same order as items; confirm relies on the shared index to
     * link each box to its item.
     */
    private final List<JCheckBox> boxes = new ArrayList<>();
    private boolean accepted = false;
    private ViewHost host = null;

    ColumnsDialog(ButtonFactory buttonFactory, List<ColumnSpec> items, List selection, String title, int limit) {
        this.buttonFactory = buttonFactory;
        this.items = items;
        this.selection = selection;
        this.title = title;
        this.limit = limit;
    }

    @Override
    public void attach(ViewHost viewHost) {
        host = viewHost;
        // Reset on each attach, so a dialog shown again reports only its latest confirmation.
        accepted = false;
        host.setTitle(title);
        JPanel list = new JPanel(new GridLayout(0, 1));
        boxes.clear();
        for (ColumnSpec item : items) {
            // An item starts ticked when its key is already in the selection, matched by equals.
            JCheckBox box = new JCheckBox(item.getName(), selection.contains(item.getKey()));
            boxes.add(box);
            list.add(box);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(buttonFactory.createButton("OK", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT,
                e -> confirm()));
        buttons.add(buttonFactory.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        JScrollPane scroll = new JScrollPane(list);
        // Height is 30 pixels per item plus 10, capped at 400: 5 items give 160, 20 items give
        // 400. The width stays 320.
        scroll.setPreferredSize(new java.awt.Dimension(320, Math.min(400, 30 * items.size() + 10)));
        host.getContentPanel().setLayout(new BorderLayout());
        host.getContentPanel().add(scroll, BorderLayout.CENTER);
        host.getContentPanel().add(buttons, BorderLayout.SOUTH);
    }

    /** Takes the items ticked, unless they are more than the limit. */
    private void confirm() {
        ArrayList<Object> chosen = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i).isSelected()) {
                chosen.add(items.get(i).getKey());
            }
        }
        // Example: with limit 2 and three boxes ticked, a warning appears and the dialog stays
        // open with the selection untouched. Limit 0 allows confirming only with nothing ticked.
        if (limit >= 0 && chosen.size() > limit) {
            buttonFactory.showWarning(title, "Można wybrać najwyżej " + limit + ".");
            return;
        }
        // The caller's list is changed in place, so it must be mutable; it is cleared only after
        // the limit check has passed.
        selection.clear();
        selection.addAll(chosen);
        accepted = true;
        close(true);
    }

    boolean isAccepted() {
        return accepted;
    }

    @Override
    public void close(boolean ok) {
        // A null host means the dialog was never attached or is already closed, so a second close
        // does nothing. Closing leaves accepted as it is, so after Cancel it stays false from
        // attach.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
