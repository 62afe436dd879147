/*
 * Holds a snapshot of one customer option: its names and its selectable, required and hidden
 * flags. The values come either from another option or from the given arguments, and the copy
 * constructor delegates to the full one.
 */
package unnamed;

class CustomerOption implements CustomerOptionData {
	private String[] names;
	private boolean selectable;
	private boolean required;
	private boolean hidden;
	final ReceiptCustomer owner;

	public CustomerOption(ReceiptCustomer owner, CustomerOptionData d) {
		this(owner, d.getNames(), d.isSelectable(), d.isRequired(),
				d.isHidden());
	}

	public CustomerOption(ReceiptCustomer owner, String[] names,
			boolean selectable, boolean required, boolean hidden) {
		super();
		this.owner = owner;
		this.names = null;
		this.selectable = false;
		this.required = false;
		this.hidden = false;

		this.selectable = selectable;
		this.required = required;
		this.hidden = hidden;
		// Each name is copied into a new array, but getNames hands out this array itself.
		this.names = new String[names.length];
		for (int k = 0; k < names.length; k++) {
			this.names[k] = new String(names[k]);
		}
	}

	@Override
	public String[] getNames() {
		return this.names;
	}

	@Override
	public boolean isSelectable() {
		return this.selectable;
	}

	@Override
	public boolean isRequired() {
		return this.required;
	}

	@Override
	public boolean isHidden() {
		return this.hidden;
	}
}
