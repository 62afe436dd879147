/*
 * Serves receipt settings by forwarding each change set, and the enabled check, to the
 * application-wide change handler.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class ReceiptSettingsProvider implements ReceiptSettings {
    final PeerReceiptSession owner;
    
    ReceiptSettingsProvider(PeerReceiptSession rs) {
        owner = rs;
    }

    @Override
    public int handleChange(ChangeSet changeSet) {
        // The handler's result is returned unchanged.
        return MainApplication.getChangeHandler().handleChange(changeSet);
    }

    @Override
    public boolean isEnabled() {
        return MainApplication.getChangeHandler().isEnabled();
    }
    
}
