/*
 * Handles one scanned code on its own thread and picks one of three paths in the owner: forward,
 * manual customer entry or normal item sale. The scanner stays locked for the whole run.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class BarcodeNotifier implements Runnable {

	final String barcode;
	final VimClient owner;
	
	BarcodeNotifier(VimClient owner, String barcode) {
		this.owner = owner;
		this.barcode = barcode;
	}
	
	@Override
	public void run() {

		owner.logger.log(Level.INFO, "Blokowanie czytnika - notifyBarcode");
		// The lock is taken before any path runs, so no second scan can arrive while the peer is
		// being asked to verify.
		MainApplication.getScanner().setLocked(true);

		try {
			// Forwarding is checked before manual mode. The code is sold as an item only when
			// neither flag is set.
			if (owner.forwardScans) {
				owner.setForwardMode(barcode, "true");
			} else if (owner.manualMode) {
				owner.handleScannerMode("false", barcode);
			} else {
				owner.processBarcode(barcode);
			}
		} finally {
			// This runs in finally, so the scanner is unlocked even when the chosen path throws.
			owner.logger.log(Level.INFO, "Odblokowanie czytnika - notifyBarcode");
			MainApplication.getScanner().setLocked(false);
		}
	}
}
