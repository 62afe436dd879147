/*
 * Presents a card item, in list or combo text, as its label followed by a localized suffix from
 * the message bundle.
 */
package unnamed;

class CardLabel {

	private final CardItem item;

	final CardPanelsManager manager;

	CardLabel(final CardPanelsManager manager, final CardItem item) {
		this.manager = manager;
		this.item = item;
	}

	@Override
	public String toString() {
		return item.label()
				+ Messages.getBundle().getString(
						"TCpConfigCardPanelsManager.zapetlenie"); //$NON-NLS-1$
	}

}
