/*
 * Turns a record into a change marker by reading one long field, named at construction, and
 * passing it to ChangeSetFactory.of.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.DataRecord;

/**
 * Makes the sync marker of a record from one field holding milliseconds since 1970.
 */
class FieldRecordFactory implements RecordFactory {

    final PremiumContext context;
    private final String fieldName;

    FieldRecordFactory(PremiumContext context, String fieldName) {
        this.context = context;
        this.fieldName = fieldName;
    }

    @Override
    public ChangeSet create(DataRecord header) {
        // E.g. with fieldName "LastChange" and a row holding 1500, the marker is
        // ChangeSetFactory.of(1500).
        return ChangeSetFactory.of(header.getLong(fieldName));
    }
}
