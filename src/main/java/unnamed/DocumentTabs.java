package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The documents the main window shows in tabs, each a view in a tab of its own. The view in front
 * is activated, the one left deactivated.
 */
public class DocumentTabs {

    private final BaseFrame frame;
    private final JTabbedPane pane = new JTabbedPane();
    private final List<TabHost> hosts = new ArrayList<>();
    private TabHost front = null;

    DocumentTabs(BaseFrame frame) {
        this.frame = frame;
        pane.addChangeListener(e -> selectionChanged());
    }

    /** The view in the tab at the index. */
    public ContentView getView(int index) {
        return hosts.get(index).view;
    }

    int getCount() {
        return hosts.size();
    }

    /** The index of the tab in front, or -1 when there is none. */
    int getSelectedIndex() {
        return pane.getSelectedIndex();
    }

    void select(int index) {
        pane.setSelectedIndex(index);
    }

    JComponent getComponent() {
        return pane;
    }

    /** Opens a tab for the view, in front when select is set, and returns its index. */
    int add(ContentView view, boolean select) {
        TabHost host = new TabHost(view);
        view.attach(host);
        hosts.add(host);
        pane.addTab(host.title, host.panel);
        int index = hosts.size() - 1;
        if (select) {
            pane.setSelectedIndex(index);
        }
        frame.tabsChanged();
        return index;
    }

    void remove(int index) {
        TabHost host = hosts.remove(index);
        if (host == front) {
            front = null;
        }
        pane.removeTabAt(index);
        frame.tabsChanged();
    }

    private void selectionChanged() {
        int index = pane.getSelectedIndex();
        TabHost selected = index >= 0 && index < hosts.size() ? hosts.get(index) : null;
        if (selected == front) {
            return;
        }
        if (front != null) {
            front.view.deactivate();
        }
        front = selected;
        if (front != null) {
            front.view.activate();
        }
    }

    /** A tab as the host of its view. */
    private final class TabHost implements ViewHost {

        private final ContentView view;
        private final JPanel panel = new JPanel(new BorderLayout());
        private String title = "";

        TabHost(ContentView view) {
            this.view = view;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
            int index = hosts.indexOf(this);
            if (index >= 0) {
                pane.setTitleAt(index, title);
            }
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
            panel.revalidate();
        }

        @Override
        public void close() {
            int index = hosts.indexOf(this);
            if (index >= 0) {
                remove(index);
            }
        }
    }
}
