/*
 * Presents the names stored on the receipt's customer as a numbered list and keeps the receipt's
 * current name in step with it. The list is a snapshot taken in the constructor and rebuilt only
 * after addItem stores a new name on the customer.
 */
package unnamed;

class CustomerNameList implements NumberingSource {
	private NameSet items;
	final ReceiptCustomer owner;

	public CustomerNameList(ReceiptCustomer owner) {
		super();
		this.owner = owner;
		items = new NameSetImpl();
		// With no customer, or on a CustomerException while reading names, the list stays empty.
		if (owner.receipt.getCustomer() == null)
			return;
		try {
			String[] names = new String[owner.receipt.getCustomer()
					.getItemCount()];
			for (int k = 0; k < names.length; k++) {
				names[k] = owner.receipt.getCustomer().getItemName(k);
			}
			items = new NameSetImpl(names);
		} catch (CustomerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public NameSet getItems() {
		return this.items;
	}

	@Override
	public void selectItem(int index) {
		if (index >= 0 && index < items.size())
			owner.receipt.setCurrentName(items.get(index));
	}

	@Override
	public void addItem(String item) {
		// The name becomes current even when it is blank or a duplicate; a case-insensitive match
		// such as "abc" against "ABC" ends the call before anything is stored.
		owner.receipt.setCurrentName(item);
		for (int k = 0; k < items.size(); k++) {
			if (item.compareToIgnoreCase(items.get(k)) == 0) {
				return;
			}
		}

		if (owner.receipt.getCustomer() != null
				&& item.trim().length() > 0) {
			owner.sale.modified = true;
			owner.receipt.getCustomer().addName(item);
			try {
				String[] names = new String[owner.receipt
						.getCustomer().getItemCount()];
				for (int k = 0; k < names.length; k++) {
					names[k] = owner.receipt.getCustomer()
							.getItemName(k);
				}

				this.items = new NameSetImpl(names);
			} catch (CustomerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getCurrentName() {
		return owner.receipt.getCurrentName();
	}
}
