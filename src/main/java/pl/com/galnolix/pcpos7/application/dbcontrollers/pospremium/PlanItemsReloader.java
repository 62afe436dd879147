/*
 * Calls onDataChanged on each listener in the owner's listeners collection, one after another in
 * iteration order, whenever notifyChange is called.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.ChangeNotifier;
import unnamed.DataChangeListener;

/**
 * Notifies all registered listeners of a change.
 */
class PlanItemsReloader implements ChangeNotifier {

    final PremiumData owner;

    PlanItemsReloader(PremiumData owner) {
        this.owner = owner;
    }

    @Override
    public void notifyChange() {
        for(DataChangeListener fi : owner.listeners) {
            fi.onDataChanged();
        }
    }
}
