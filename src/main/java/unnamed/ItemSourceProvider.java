/*
 * Provides a fixed list of ten sample catalog items regardless of the query. Item i (0 to 9) gets
 * barcode 123456+i, a localized name and description numbered i+1, all five price fields set to
 * 1+i, and deposit i. For example, i=3 gives barcode 123459, price 4 and deposit 3. accepts
 * rejects every filter, and reset does nothing.
 */
package unnamed;

import java.util.ArrayList;

class ItemSourceProvider implements ItemProvider {

	final CardPanelsManager manager;

	ItemSourceProvider(final CardPanelsManager manager) {
		this.manager = manager;
	}

	// Supplies ten sample items.
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Iterable<Item> items(final ItemQuery query) {
		final ArrayList ret = new ArrayList();
		for (int i = 0; i < 10; ++i) {
			final String barcode = String.valueOf(123456 + i);
			final String name = String.format(
					Messages.getBundle()
							.getString(
									"TCpConfigCardPanelsManager.Towar") + " %d", i + 1); //$NON-NLS-1$ //$NON-NLS-2$
			final String description = String.format(
					Messages.getBundle()
							.getString(
									"TCpConfigCardPanelsManager.Tow") + " %d", i + 1); //$NON-NLS-1$ //$NON-NLS-2$
			final CashbackAmount price = Amount.ONE
					.add(Amount.of(i));
			final CashbackAmount deposit = Amount.of(i);
			// The barcode string is passed twice, in the first argument and again just before the
			// deposit.
			final CatalogItem item = new CatalogItem(barcode,
					name, description, price, price, price, price, price, //
					Messages.getBundle()
							.getString("TCpConfigCardPanelsManager.Szt"), barcode, deposit); //$NON-NLS-1$
			ret.add(item);
		}
		return (Iterable) ret;
	}

	@Override
	public boolean accepts(final ItemFilter filter) {
		return false;
	}

	@Override
	public void reset() {
	}
}
