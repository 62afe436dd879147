/*
 * Keeps a TabEntry list in step with the tabs of a Swing tabbed pane, so list index i is pane tab
 * i; add and remove change both and then tell the frame through tabsChanged. A change listener on
 * the pane runs selectionChanged, which deactivates the previous front view and activates the
 * newly selected one.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The documents the main window shows in tabs, each a view in a tab of its own. The view in front
 * is activated, the one left deactivated; a view that may not be left yet (one being paid) keeps
 * its tab in front.
 */
public class DocumentTabs {

    private final BaseFrame frame;
    private final JTabbedPane pane = new GuardedTabbedPane(this);
    /**
     * Same order as the pane's tabs; indexOf, getView and selectionChanged rely on that.
     */
    final List<TabEntry> tabs = new ArrayList<>();
    /** Asked before the tab in front is left: a view that cannot be cancelled may not be left. */
    final TabGuard tabGuard = ContentView::canCancel;
    /**
     * The entry whose view was last activated, or null; compared by identity, so a repeated change
     * event does nothing.
     */
    private TabEntry front = null;

    DocumentTabs(BaseFrame frame) {
        this.frame = frame;
        pane.addChangeListener(e -> selectionChanged());
    }

    /** The index of the tab that shows the component, or -1 when none does. */
    static int indexOf(DocumentTabs owner, Component component) {
        for (int i = 0; i < owner.tabs.size(); i++) {
            if (owner.tabs.get(i).panel == component) {
                return i;
            }
        }
        return -1;
    }

    /** The view in the tab at the index. */
    public ContentView getView(int index) {
        return tabs.get(index).getView();
    }

    int getCount() {
        return tabs.size();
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

    /** Adds a tab for the view; select also brings it to the front. */
    int add(ContentView view, boolean select) {
        TabEntry tab = new TabEntry(this, view);
        view.attach(tab);
        // The entry is listed before the pane gets the tab: adding the first tab to an empty pane
        // selects it and fires the change listener, which must already find the entry in the list.
        tabs.add(tab);
        pane.addTab(tab.title, tab.panel);
        int index = tabs.size() - 1;
        if (select) {
            pane.setSelectedIndex(index);
        }
        frame.tabsChanged();
        return index;
    }

    void remove(int index) {
        TabEntry tab = tabs.remove(index);
        if (tab == front) {
            // Clearing front first keeps the removed view from being deactivated when the pane's
            // change event follows; that event then only activates the new front tab.
            front = null;
        }
        pane.removeTabAt(index);
        frame.tabsChanged();
    }

    void setTitle(TabEntry tab, String title) {
        int index = tabs.indexOf(tab);
        if (index >= 0) {
            pane.setTitleAt(index, title);
        }
    }

    private void selectionChanged() {
        int index = pane.getSelectedIndex();
        // An out-of-range index, such as -1 when there is no tab, counts as no tab.
        TabEntry selected = index >= 0 && index < tabs.size() ? tabs.get(index) : null;
        if (selected == front) {
            return;
        }
        if (front != null) {
            front.getView().deactivate();
        }
        front = selected;
        if (front != null) {
            front.getView().activate();
        }
    }

    /** Whether the view in front may be left. */
    interface TabGuard {
        boolean canLeave(ContentView form);
    }
}
