package unnamed;

import pl.com.galnolix.pcpos7.application.main.AppContext;

/**
 * Both settings calls forward to the application change handler. The owning session is only
 * stored.
 */
class ReceiptSettingsProvider implements ReceiptSettings {
    final ReceiptSession2 owner;
    
    ReceiptSettingsProvider(ReceiptSession2 rs) {
        owner = rs;
    }

    @Override
    public int handleChange(ChangeSet changeSet) {
        return AppContext.getChangeHandler().handleChange(changeSet);
    }

    @Override
    public boolean isEnabled() {
        return AppContext.getChangeHandler().isEnabled();
    }
    
}
