package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DataChangeListener;

/**
 * The premium data kept in memory (price plans and what belongs to them) and the listeners told
 * when it changes.
 */
class PremiumData {

    /**
     * Called from the refresh thread while others may add or remove listeners, hence a
     * copy-on-write list.
     */
    final List<DataChangeListener> listeners = new CopyOnWriteArrayList<>();
}
