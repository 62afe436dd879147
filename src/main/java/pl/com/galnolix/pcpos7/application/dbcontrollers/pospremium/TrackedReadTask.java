/*
 * Wraps a DeviceIterator so that its key stays in the owner's activeReads set from construction
 * until close; DataUpdater skips any task type whose key is present, so a read left open blocks
 * later reads of that type. Each call to next is counted in readCount.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.DataRecord;
import unnamed.DeviceIterator;

class TrackedReadTask implements DeviceIterator {

    final DataUpdater owner;

    private DeviceIterator inner;

    private String key;

    int readCount;

    TrackedReadTask(DataUpdater owner, DeviceIterator inner, String key)
    {
        this.owner = owner;
        this.readCount = 0;
        owner.activeReads.add( key );
        this.inner = inner;
        this.key = key;
    }

    @Override
    public void close() {
        inner.close();

        owner.activeReads.remove( key );
    }

    @Override
    public DataRecord next() {
        readCount++;

        return inner.next();
    }

    @Override
    public boolean hasNext() {
        return inner.hasNext();
    }

    @Override
    public java.lang.String getDescription() {
        return "";
    }

}
