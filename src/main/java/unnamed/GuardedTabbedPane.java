/*
 * Both selection setters find the current component's index in owner.tabs through
 * DocumentTabs.indexOf and take that TabEntry's view. If owner.tabGuard exists and canLeave
 * returns false, they return without calling the JTabbedPane method. An empty selection, a
 * component not found (-1) or a null guard lets the change through.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTabbedPane;

// Lets the owner's guard veto leaving the currently selected tab.
class GuardedTabbedPane extends JTabbedPane {
	@Override
	public void setSelectedComponent(final Component n) {
		final Component selectedComponent = this.getSelectedComponent();
		if (selectedComponent != null) {
			final int fromIndex = DocumentTabs.indexOf(this.owner, selectedComponent);
			if (fromIndex != -1) {
				final ContentView form = ((TabEntry) this.owner.tabs.get(fromIndex)).getView();
				// A refusal returns quietly, so the caller gets no signal that the tab did not
				// change.
				if (this.owner.tabGuard != null && !this.owner.tabGuard.canLeave(form)) {
					return;
				}
			}
		}
		super.setSelectedComponent(n);
	}
	
	@Override
	public void setSelectedIndex(final int n) {
		final Component selectedComponent = this.getSelectedComponent();
		if (selectedComponent != null) {
			final int fromIndex = DocumentTabs.indexOf(this.owner, selectedComponent);
			if (fromIndex != -1) {
				final ContentView form = ((TabEntry) this.owner.tabs.get(fromIndex)).getView();
				if (this.owner.tabGuard != null && !this.owner.tabGuard.canLeave(form)) {
					return;
				}
			}
		}
		super.setSelectedIndex(n);
	}
	
	final DocumentTabs owner;
	
	GuardedTabbedPane(final DocumentTabs owner) {
		super();
		this.owner = owner;
	}
}
