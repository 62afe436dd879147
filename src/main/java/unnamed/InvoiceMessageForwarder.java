/*
 * Passes each sender and message from the payer date field straight to the owner's button factory.
 */
package unnamed;

class InvoiceMessageForwarder implements MessageListener {
	final AbstractInvoice owner;

	InvoiceMessageForwarder(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(String sender, String message) {
		owner.buttonFactory.sendMessage(sender, message);
	}
}
