/*
 * Imports image files referenced by cards into the image cache. A card's own image is imported
 * when its path is non-empty and starts with neither '?' nor '/'; the path is then replaced by '?'
 * plus the cache name. Each entry whose source is ManualByFile is imported too, and switched to
 * the cache key with source Database. Progress is reported per file, read failures are collected,
 * and a message at the end gives the failure count.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

class ImageImportTask implements Runnable {

	final CardPanelsManager manager;

	final ProgressPanel progress;

	final ArrayList cards;

	final ImageCache imageCache;

	private int processed;

	private int total;

	ImageImportTask(final CardPanelsManager manager,
			final ProgressPanel progress, final ArrayList cards,
			final ImageCache imageCache) {
		this.manager = manager;
		this.progress = progress;
		this.cards = cards;
		this.imageCache = imageCache;
		this.processed = 0;
		// Progress percent is computed as processed * 100 / total in integer math. With total 40,
		// the tenth file reports 25.
		this.total = manager.panelOffset + manager.panelSpacing;
	}

	@Override
	public void run() {
		// The progress panel repaint is queued on the Swing event thread before any file is read.
		SwingUtilities.invokeLater(new RepaintTask(this));
		final ArrayList failed = new ArrayList();
		for (Object o : this.cards) {
			final CardItem card = (CardItem) o;
			final String key = card.imagePath();
			// Paths starting with '?' are the ones this method writes after importing, so already
			// imported card images are skipped on a later run.
			if (key != null && !key.isEmpty() && !key.startsWith("?")
					&& !key.startsWith("/")) {
				final File file = new File(key);
				final String name = file.getName();
				this.progress.update(ProgressMode.PERCENT, ++this.processed * 100
						/ this.total);
				this.progress.setCurrentName(name);
				try {
					final BufferedImage image = ImageIO.read(file);
					final String recodedName = (String) this.imageCache.encode(
							image, name, false);
					card.setImage("?" + recodedName);
				} catch (IOException ex) {
					failed.add(key);
				}
			}
			for (Object o2 : card.entries()) {
				final CardEntry entry = (CardEntry) o2;
				final ImageSource source = entry.source();
				final String entryKey = entry.path();
				if (source != null && source == ImageSource.ManualByFile
						&& entryKey != null && !entryKey.isEmpty()) {
					final File file = new File(entryKey);
					final String name = file.getName();
					this.progress.update(ProgressMode.PERCENT, ++this.processed * 100
							/ this.total);
					this.progress.setCurrentName(name);
					try {
						final BufferedImage image = ImageIO.read(file);
						final String recodedName = (String) this.imageCache.encode(
								image, name, false);
						// The cast assumes every ManualByFile entry is an ImageCardEntry.
						final ImageCardEntry entryI = (ImageCardEntry) entry;
						entryI.setKey(recodedName);
						entryI.setSource(ImageSource.Database);
					} catch (IOException ex) {
						failed.add(entryKey);
					}
				}
			}
		}
		this.progress.finish();
		if (failed.size() > 0) {
			this.manager
					.show(Messages
							.getBundle()
							.getString(
									"TCpConfigCardPanelsManager.Nie_udalo_sie_zaimportowac")
							+ failed.size()
							+ " / "
							+ Messages
									.getBundle()
									.getString(
											"TCpConfigCardPanelsManager.obrazkow"));
		}
	}
}
