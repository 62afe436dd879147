/*
 * Runs a background loop that polls a barcode reader every 50 ms. While the reader holds pending
 * scanned items, the loop flushes them at most once per 200 ms and drops stale ones. When nothing
 * is pending, it drains and dispatches every barcode the reader reports as ready. The thread
 * starts itself from its constructor, and requestStop ends the loop once the current pass
 * finishes.
 */
package unnamed;

import java.util.ArrayList;

class BarcodeListenerThread extends Thread {

	final BarcodeReader reader;

	private boolean stopRequested = false;

	protected BarcodeListenerThread(final BarcodeReader reader) {
		super();
		this.reader = reader;
		setName("TBarcodeReader.TListenersThread");
		start();
	}

	protected synchronized void requestStop() {
		this.stopRequested = true;
	}

	private synchronized boolean isStopRequested() {
		return this.stopRequested;
	}

	@Override
	public void run() {
		long lastFlush = System.currentTimeMillis();
		do {
			try {
				if (reader.pending.size() > 0) {
					if (System.currentTimeMillis() > lastFlush + 200) {
						lastFlush = System.currentTimeMillis();
						reader.flushPending();
					}
					removeOldItems();
				} else {
					while (reader.isReady() && !isStopRequested()
							&& !reader.closed) {
						reader.dispatch(reader.nextBarcode());
					}
				}
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				// An interrupt during the sleep is treated as a stop request, so the loop exits
				// after this pass instead of spinning on.
				requestStop();
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		} while (!isStopRequested());
	}

	// Drops pending items that have waited longer than 20 seconds.
	private void removeOldItems() {
		final ArrayList<ScannedItem> outdated = new ArrayList<ScannedItem>();
		long now = System.currentTimeMillis();
		for (ScannedItem b : reader.pending) {
			if (now > b.time + 20000) {
				outdated.add(b);
			}
		}
		for (ScannedItem b : outdated) {
			reader.pending.remove(b);
			reader.log("#### REMOVED TOO OLD: " + b.code);
		}
	}
}
