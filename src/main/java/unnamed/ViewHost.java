/*
 * Window or tab contract that a ContentView drives: the view sets the title, fills the content
 * panel, then asks for a repaint, a relayout or closing.
 */
package unnamed;

import javax.swing.JPanel;

/**
 * The window or tab that shows a ContentView. The view puts its components into the content
 * panel when it is attached.
 */
public interface ViewHost {

    /**
     * Shown as the host's caption.
     */
    void setTitle(String title);

    /** The panel the view fills. */
    JPanel getContentPanel();

    /** Paints the content again. */
    void refresh();

    /**
     * Lays the content out again after the view has added or removed components.
     *
     * @param fit also fit the host's size to the content
     */
    void updateLayout(boolean fit);

    /** Closes the host; the view is no longer shown. */
    void close();
}
