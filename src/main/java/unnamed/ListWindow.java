package unnamed;

import java.awt.event.ActionListener;

/**
 * A window of a document list made by DocumentListFactory: the list panel, its worker and buttons.
 */
public class ListWindow implements ContentView {

    public ListWindow(ListWorker worker, ButtonFactory buttonFactory, ListPanel panel) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addButton(ActionButton button, ActionListener action) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addActionButton(ActionButton button) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setDetailsEnabled(boolean enabled) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setSelectionMode(boolean multiple) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setPosFilterEnabled(boolean enabled) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void reload() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
