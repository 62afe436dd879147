/*
 * Defines the contract between a view and the ViewHost that shows it. Every method has a default,
 * so a view overrides only what it needs. The host first calls attach, then reads the component
 * and layout hints, and later reports visibility and activation changes. Some defaults chain to
 * one another: attach calls buildLayout, the content getters go through getComponent,
 * getPreferredSize2 follows getPreferredSize, isClosable follows isCloseable, and
 * onVisibilityChanged calls onActiveChanged. A view that overrides one link of a chain changes the
 * methods that depend on it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * A view the main window shows in a ViewHost: a dialog window or a tab. The frame's hosts attach
 * the view (attach), size and place the window by its hints, tell it when it is shown, activated
 * and deactivated, and ask it to close when the user closes the window. The views of the program
 * build and report themselves under several names; every method has a default, so that a view
 * overrides only what it uses. A hint of null means that the view has no wish of its own and the
 * host decides.
 */
public interface ContentView {

    // --- building the view into its host ---

    /** Puts the view's components into the host's content panel; by default its session's layout. */
    default void attach(ViewHost host) {
        // Session-driven screens override only buildLayout. A view that overrides attach replaces
        // this call, and buildLayout then never runs unless that view calls it itself.
        buildLayout(host);
    }

    /** Builds a view that keeps its state apart from its host; by default there is nothing. */
    default void attachView(ViewHost host) {
    }

    /** Builds the layout of a screen driven by a session; by default there is nothing. */
    default void buildLayout(ViewHost host) {
    }

    /** Adds the view's listeners once it is built; by default there are none. */
    default void registerListeners() {
    }

    /** Makes the view's lookup buttons usable; by default it has none. */
    default void enableLookupButtons() {
    }

    // --- the view's components ---

    /** The view's component: by default the view itself, a component; a view that is none overrides it. */
    default Component getComponent() {
        // The cast throws ClassCastException when the implementing class is not a Component. Such
        // views must override this method, and getContent and getContentComponent then follow the
        // override.
        return (Component) this;
    }

    /** The component the view's content is in: by default the view's component. */
    default Component getContent() {
        // getContent and getContentComponent both return getComponent by default; override either
        // one only when the content sits in a child component.
        return getComponent();
    }

    /** The component with the view's content: by default the view's component. */
    default Component getContentComponent() {
        return getComponent();
    }

    /** The component that gets the focus when the view is shown, or null for none. */
    default Component getFocusComponent() {
        return null;
    }

    /** The buttons the host shows below the view, or null when the view shows its own. */
    default Component getButtonPanel() {
        return null;
    }

    /** The header the host shows above the view, or null for none. */
    default Component getHeader() {
        return null;
    }

    /** The tool bar the host shows above the view, or null for none. */
    default Component getToolbar() {
        return null;
    }

    // --- hints for the host ---

    /** The size the view asks for, or null to let the host fit the window to the content. */
    default Dimension getPreferredSize() {
        return null;
    }

    /** The size asked for by a view shown for a document: by default its preferred size. */
    default Dimension getPreferredSize2() {
        // Follows any override of getPreferredSize, so a view overrides this one only when
        // documents need a different size.
        return getPreferredSize();
    }

    /** Where the view asks to be shown, or null to let the host centre it on the main window. */
    default Point getLocation() {
        return null;
    }

    /**
     * Defaults are a fixed size, not maximized, movable, decorated and modeless; a dialog view
     * overrides the ones it needs.
     */
    default boolean isResizable() {
        return false;
    }

    default boolean isMaximized() {
        return false;
    }

    default boolean isMovable() {
        return true;
    }

    default boolean isUndecorated() {
        return false;
    }

    /** Whether the view wants to block the rest of the program while it is shown. */
    default boolean isModal() {
        return false;
    }

    /** Whether the user may close the view. */
    default boolean isCloseable() {
        return true;
    }

    /** Whether the user may close the view: by default as isCloseable. */
    default boolean isClosable() {
        // Only this method delegates: overriding isCloseable changes both answers, while
        // overriding isClosable alone leaves isCloseable at its own value.
        return isCloseable();
    }

    /** Whether the user may leave the view without finishing it. */
    default boolean canCancel() {
        return true;
    }

    /** Whether the view only shows its data. */
    default boolean isReadOnly() {
        return false;
    }

    /** Whether the view holds changes that are not saved. */
    default boolean isDirty() {
        return false;
    }

    /** Whether the view can save its data. */
    default boolean isSaveable() {
        return false;
    }

    // --- told by the host ---

    /** The host is shown or hidden; by default the view becomes active or not with it. */
    default void onVisibilityChanged(boolean visible) {
        // Showing the host marks the view active, and hiding it marks it inactive, through
        // onActiveChanged, which does nothing by default.
        onActiveChanged(visible);
    }

    /** The view is shown or hidden. */
    default void onShown(boolean visible) {
    }

    default void show() {
    }

    default void hide() {
    }

    /** The host's window became the active one. */
    default void activate() {
    }

    /** The host's window stopped being the active one. */
    default void deactivate() {
    }

    /**
     * setActive, onActivated and onActiveChanged are separate hooks with no link between them;
     * only onActiveChanged is reached from onVisibilityChanged.
     */
    default void setActive(boolean active) {
    }

    default void onActivated(boolean active) {
    }

    default void onActiveChanged(boolean active) {
    }

    /** Shows the view's data again; force also reads them again. */
    default void refresh(boolean force) {
    }

    /** Asks the host to show the view again. */
    default void refreshHost(boolean layout) {
    }

    /** Goes back to the view's previous step; by default the view has one step only. */
    default void goBack() {
    }

    /** Brings the view back to the state it was saved in. */
    default void restore() {
    }

    /** Forgets the view's saved state. */
    default void removeState() {
    }

    /** Stops the view listening to the program. */
    default void unregister() {
    }

    // --- closing ---

    /**
     * Closes the view: ok tells that its work was confirmed, false that it was cancelled. By
     * default the view holds nothing that must be released, and the host closes itself.
     */
    default void close(boolean ok) {
    }

    /** Closes the view's window; lock keeps the program's session locked afterwards. */
    default void closeWindow(boolean lock) {
    }
}
