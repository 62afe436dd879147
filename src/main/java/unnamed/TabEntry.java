/*
 * Adapts one tab of DocumentTabs to the ViewHost interface its view talks to. Titles are stored
 * and forwarded to the tabs, layout calls act on the tab's own panel, and close removes the tab.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A tab of the main window as the host of its view.
 */
class TabEntry implements ViewHost {

    private final DocumentTabs tabs;
    private final ContentView view;
    final JPanel panel = new JPanel(new BorderLayout());
    String title = "";

    TabEntry(DocumentTabs tabs, ContentView view) {
        this.tabs = tabs;
        this.view = view;
    }

    ContentView getView() {
        return view;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        tabs.setTitle(this, title);
    }

    @Override
    public JPanel getContentPanel() {
        return panel;
    }

    @Override
    public void refresh() {
        panel.revalidate();
        panel.repaint();
    }

    @Override
    public void updateLayout(boolean fit) {
        // Revalidates only, without the repaint that refresh adds.
        panel.revalidate();
    }

    @Override
    public void close() {
        int index = tabs.tabs.indexOf(this);
        // An entry that is not in the tab list, for example one already closed, is left alone.
        if (index >= 0) {
            tabs.remove(index);
        }
    }
}
