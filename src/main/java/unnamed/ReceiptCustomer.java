/*
 * Keeps the customer and loyalty-card assignment of one receipt within a sale, together with the
 * loyalty data that comes with it: description text, cashback, total discount, options and loyalty
 * info. Lookups by NIP, plate, index, key, card number or pinpad end either in applyCardResult,
 * which starts from a card session, or in setReceiptCustomer, which starts from a customer record.
 * Both fill the same fields and the sale's card result and notify cashier events, while
 * resetCustomer empties them and falls back to the default card result. A customer once set blocks
 * replacement unless lockedToDocument or forcedCustomer allows it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.cashierevents.CashierEvents;
import pl.com.galnolix.cashierevents.SaleEventData;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;

class ReceiptCustomer implements CustomerSelection {

	/**
	 * Optional; every event call checks it for null first.
	 */
	private CashierEvents cashierEvents = null;
	/**
	 * Built lazily by getEditor; it stays null while creation fails, so each later call tries
	 * again.
	 */
	private CustomerEditor editor = null;

	private CustomerLookup customerSource = null;

	private CustomerRepository customerRepository = null;

	Receipt receipt = null;

	Sale sale = null;

	private CustomerIndex customerIndex = null;

	/**
	 * Replaced from loyaltyInfo whenever a card result is applied and emptied by resetCustomer;
	 * getCustomerOptions hands out copies.
	 */
	private CustomerOptionData[] customerOptions = new CustomerOptionData[0];

	/**
	 * Loyalty discount of the current card result, overwritten on each assignment and increased by
	 * addDiscount.
	 */
	private CashbackAmount totalDiscount = Amount.ZERO;

	// tekstowy opis klienta
	private String customerText = "";

	/**
	 * Cashback from the last applied card result, returned through getCardDiscount and reset to
	 * zero by resetCustomer.
	 */
	private CashbackAmount storedDiscount = Amount.ZERO;

	/**
	 * True only after applyCardResult or setReceiptCustomer accepts a result; the constructor's
	 * default card result leaves it false, so isCustomerUnset and getCustomerName still treat that
	 * state as no customer.
	 */
	private boolean customerSet = false;

	/**
	 * Set through setPermanent; lets setReceiptCustomer replace a set customer under the document
	 * rules there, and keeps the sale's card result from being overwritten by it.
	 */
	private boolean lockedToDocument = false;

	/**
	 * Set through setIgnoreCardErrors; lets card and customer assignments replace a set customer,
	 * and turns a rejected result in setReceiptCustomer into a warning.
	 */
	private boolean forcedCustomer = false;

	private CardServices cardServices = null;

	/**
	 * Loyalty data of the applied or default card result; while it is null, getLoyaltyTransactions
	 * throws.
	 */
	private LoyaltyInfo loyaltyInfo = null;

	private boolean enabled = true;

	/**
	 * Written only after setCustomerByCard applies a result; getDisplayName prefers it over the
	 * receipt name.
	 */
	private String cardNumber = "";

	/**
	 * Both lists are created on first access and dropped by resetHandlers, so the next access
	 * reads the receipt's customer anew.
	 */
	private CustomerInfoList infoHandler = null;
	private CustomerNameList nameHandler = null;
	
	/**
	 * Only one input to isFakturaMode, which also checks the sale.
	 */
	private boolean fakturaMode;

	/**
	 * Only way to build an instance, since the constructor is private; the constructor may already
	 * start a loyalty session with the services passed here.
	 */
	static ReceiptCustomer create(Receipt receipt, Sale sale,
			CustomerIndex customerIndex, CustomerRepository customerRepository,
			CardServices cardServices, CashierEvents cashierEvents,
			CustomerLookup customerSource, boolean enabled, boolean fakturaMode) {

		return new ReceiptCustomer(receipt, sale, customerIndex,
				customerRepository, cardServices, cashierEvents, customerSource, enabled,fakturaMode);

	}

	@Override
	public CustomerEditor getEditor() {
		try {
			// A creation failure is logged as severe and null is returned instead of an exception.
			if (editor == null) {
				editor = CustomerEditors.create(
						customerRepository, customerIndex, customerSource);
			}
		} catch (CustomerEditorException ex) {
			MainApplication
					.getLogger()
					.log(Level.SEVERE,
							"Błąd podczas utworzenia edytora listy klientów",
							ex);
		}
		return editor;
	}

	@Override
	public String getCustomerName() {
		// A copy of customerText is returned only while a customer is set.
		if (customerSet) {
			return new String(customerText);
		} else {
			return "";
		}
	}

	@Override
	public DocumentId getCustomerId() {
		return null;
	}

	
	@Override
	public Customer getReceiptCustomer()
	{
		return receipt.getCustomer();
	}
	
	@Override
	public CustomerDetails getCustomerDetails()
	{
		return receipt.getCustomerSet();
	}

	@Override
	public int getCustomerPoints() {
		// Stays 0 unless a customer is set and the receipt holds a customer record, so a card
		// assigned without a customer gives 0.
		int points = 0;
		if (customerSet && (receipt.getCustomer() != null)) {
			points = receipt.getCustomer().getPoints();
		}
		return points;
	}

	@Override
	public CashbackAmount getTotalDiscount() {
		return this.totalDiscount;
	}

	@Override
	public LoyaltyTransactions getLoyaltyTransactions() throws Exception {
		// Without loaded loyalty data the caller gets a plain Exception rather than null.
		if (loyaltyInfo != null) {
			return loyaltyInfo.getTransactions();
		} else {
			throw new Exception(
					"Informacja o transakcjach lojalnościowych nie jest dostępna");
		}
	}

	void addDiscount(CashbackAmount discount) {
		// Adds to the discount loaded with the card result; the next assignment or reset
		// overwrites the sum.
		this.totalDiscount = this.totalDiscount.add(discount);
	}

	@Override
	public CustomerOptionData[] getCustomerOptions() {
		// Each option is wrapped in a new CustomerOption, whose constructor copies the names, so
		// edits to the returned names do not reach the stored options.
		CustomerOptionData[] options = new CustomerOptionData[this.customerOptions.length];
		for (int i = 0; i < customerOptions.length; i++) {
			options[i] = new CustomerOption(this, customerOptions[i]);
		}
		return options;
	}

	@Override
	public CashbackAmount getCardDiscount() {
		return Amount.of(this.storedDiscount);
	}

	@Override
	public boolean isCustomerUnset() {
		if (customerSet) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void clearCustomer(boolean forceClear, boolean only)
			throws SafeDocumentException {
		// forceClear skips the sale's permission check; only marks the sale as customer-linked
		// after clearing.
		resetCustomer(forceClear, only);
	}

	private void resetCustomer(boolean forceClear, boolean only)
			throws SafeDocumentException {
		

		// Clearing an unset receipt does nothing, not even the default card lookup below.
		if (isCustomerUnset())
			return;

		if (!forceClear) {
			// An unforced clear needs the sale's consent; a refusal leaves every field untouched.
			if (!sale.canChangeCustomer()) {
				String message = "Przypisanie klienta do paragonu nie może być usunięte ani zmienione\r\n"
						+ "obecny klient=" + describeCurrentCustomer();
				throw new SafeDocumentException(
						ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED, message);
			}
		}
		receipt.clearCustomer();

		// All loyalty state is cleared together so no discount, cashback or option of the old
		// customer survives; the sale's card result is nulled before a default may replace it.
		customerSet = false;
		loyaltyInfo = null;
		customerText = "";
		storedDiscount = Amount.ZERO;
		sale.setCardResult(null);
		
		totalDiscount = Amount.ZERO;
		customerOptions = new CustomerOptionData[0];

		if (only) {
			sale.setCustomerLinked(true);
		} 
		// Only the event call depends on cashierEvents; the default card lookup that follows runs
		// in every case.
		if( cashierEvents != null ) 
			cashierEvents.onCashbackChanged( receipt.getId(), Amount.ZERO, receipt.getOperator(), 
					 new SaleEventData( new SaleHandler( sale ) ) );	
			try
			{
				CardResult defaultCardResult=null,result;
				// An accepted default result is put on the sale, but loyaltyInfo, discounts and
				// options stay cleared here, unlike in the constructor; a PricingException only
				// prints its trace.
				result=cardServices.getDefault();
				if( result!=null && result.isAccepted() )
				{
					defaultCardResult=result;
					sale.setCardResult(defaultCardResult);
				}
			}
			catch( PricingException ex )
			{
				ex.printStackTrace();
			}

	}

	@Override
	public void setCustomerByNip(String nip, CandidateChooser dispatcher,
			boolean anotherCard) throws CustomerException {
		boolean multiSelect = false;
		try {

			// Several matches go to the chooser, one match is taken as is; an empty result makes
			// candidates[0] throw, and the generic catch turns that into a CustomerException
			// carrying its message.
			Customer[] candidates = customerRepository.findByNip(nip);

			if (candidates.length > 1) {
				multiSelect = true;
			}

			CandidateChoice choice = null;

			DocumentId customerCardId = null;
			Customer selectedCustomer = null;

			if (multiSelect == true) {
				// Exact card matching is asked of the chooser only when the repository matches
				// exactly and another card is wanted; a dismissed choice or one with an empty key
				// ends the lookup with CustomerErrorCode.NONE.
				choice = dispatcher.choose(CandidateKind.NIP, candidates, nip,
						customerRepository.isExactMatch() && anotherCard);
				if ((choice == null) || (choice.getKey().isEmpty())) {
					throw new CustomerException(CustomerErrorCode.NONE);
				}

				// The chosen key is matched against candidate ids, while the card id comes from
				// the choice itself.
				for (Customer c : candidates) {
					if (c.getId().compareTo(choice.getKey()) == 0) {
						selectedCustomer = c;
						customerCardId = choice.getId();
						break;
					}
				}
			} else {
				selectedCustomer = candidates[0];
				// With a single customer, the first card passing isCandidate supplies the card id
				// and sets multiSelect, so that under exact matching applyCustomer picks that card
				// by id instead of ranking cards.
				boolean selectByCard = MainApplication.getInstance().isSelectByCard();
				for (int k = 0; k < selectedCustomer.getCardCount(); k++) {
					CustomerCard card = selectedCustomer.getCard(k);
					if (!isCandidate(card, selectByCard, customerRepository.isExactMatch()))
						continue;
					customerCardId = card.getId();
					multiSelect = true;
					break;
				}
			}
			applyCustomer("", anotherCard, multiSelect, customerCardId, selectedCustomer);

		} catch (CustomerException nge) {
			// CustomerException passes unchanged; every other exception is rewrapped with only its
			// message.
			throw nge;
		} catch (Exception e) {
			throw new CustomerException(e.getMessage());
		}
	}

	@Override
	public void setCustomerByPlate(String plate, 
			CandidateChooser dispatcher, boolean anotherCard)
			throws SafeDocumentException, CustomerException, PricingException {
		boolean multiSelect = false;
			Customer[] candidates = customerRepository.findByPlate(plate);
			if (candidates.length > 1) {
				multiSelect = true;
			} else {
				// Unlike the NIP search, a single plate match still goes to the chooser when the
				// repository matches exactly and that customer has cards, so the cashier picks the
				// card; with no match, candidates[0] throws straight to the caller.
				if( customerRepository.isExactMatch()==true && (candidates.length == 1 &&  candidates[0].getCardCount() > 0) )
				multiSelect = true;
			}

			CandidateChoice choice = null;

			DocumentId customerCardId = null;
			Customer selectedCustomer = null;
			
			if (multiSelect == true) {
				choice = dispatcher.choose(CandidateKind.LICENSE_PLATE, candidates, plate,
						customerRepository.isExactMatch() && anotherCard);
				if ((choice == null) || (choice.getKey().isEmpty())) {
					throw new CustomerException(CustomerErrorCode.NONE);
				}

				for (Customer c : candidates) {
					if (c.getId().compareTo(choice.getKey()) == 0) {
						selectedCustomer = c;
						customerCardId = choice.getId();
						break;
					}
				}
			} else {
				selectedCustomer = candidates[0];
			}
			// The plate is recorded in the info list by applyCustomer.
			applyCustomer(plate, anotherCard, multiSelect, customerCardId, selectedCustomer);
	}

	private void applyCustomer(String frag, boolean anotherCard,
			boolean multiSelect, DocumentId customerCardId,
			Customer selectedCustomer) throws SafeDocumentException,
			CustomerException, PricingException {
		// Becomes false when no card is found or its code is not accepted, and then the customer
		// record is assigned through setReceiptCustomer instead.
		boolean sessionStarted = false;
		if (anotherCard) {
			sessionStarted = true;
			CustomerCard card = null;
			// Under exact matching with a chosen card, only that card is used and it must still
			// pass isCandidate with the frozen check; there is no fallback to other cards.
			if ((customerRepository.isExactMatch()==true) &&
					multiSelect == true) {

				if (customerCardId != null) {
		
					for (int k = 0; k < selectedCustomer.getCardCount(); k++) {
						CustomerCard c = selectedCustomer.getCard(k);
						if (c.getId().compareTo(customerCardId) == 0) {
							if (isCandidate(c, MainApplication.getInstance().isSelectByCard(), true)) {
								card = c;
								break;
							}

						}
					}
				}
			} else {
				// Otherwise cards with a number and an expiry still in the future are ranked by
				// the POS cache, the lowest priority value winning and ties keeping the earlier
				// card: priorities 3, 1, 1 pick the second card.
				if (selectedCustomer.getCardCount() > 0) {
					ArrayList<CustomerCard> realCards = new ArrayList();
					for (int k = 0; k < selectedCustomer.getCardCount(); k++) {
						CustomerCard c = selectedCustomer.getCard(k);
						if ((c.getNumber().length() > 0)
								&& (c.hasExpiry())
								&& (c.getValidUntil().compareTo(
										ChangeSetFactory.now()) > 0)) {
							realCards.add(c);
						}
					}
					if (realCards.size() > 0) {
						PosCache cache = PosCacheFactory.getInstance();
						card = realCards.get(0);
						for (int k = 0; k < realCards.size(); k++) {
							if (cache.priorityOf(realCards.get(k).getId()) < cache
									.priorityOf(card.getId()))
								card = realCards.get(k);
						}
					}
				}
			}
			// A customer once set is kept, as setCustomerByCard keeps it.
			if (card != null && forcedCustomer == false && isCustomerUnset() == false) {
				throw new SafeDocumentException(ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED,
						"Przypisanie klienta do paragonu nie może być usunięte ani zmienione\r\ncard=" + card.getNumber()
								+ "\r\nobecny klient=" + describeCurrentCustomer());
			}
			if (card != null) {
				try {
					LoyaltyService service = this.cardServices.findService(
							card.getNumber(), true);
					if (service != null) {
						CardResult cardResult = service.startSessionByNumber(
								card.getNumber(), false);
						applyCardResult(card.getNumber(), cardResult);
					}
				} catch (SafeDocumentException ex) {
					// Only a not-accepted card code is absorbed, falling back to the customer
					// record; any other error, an expired card included, aborts the assignment.
					if (ex.getCode() != ErrorCode.CUSTOMER_CARD_CODE_NOT_ACCEPTED) {
						throw ex;
					}
					sessionStarted = false;
				}
			} else {
				sessionStarted = false;
			}
		}

		if (sessionStarted == false) {
			setReceiptCustomer(selectedCustomer);
		}
		// Runs after both paths; NIP lookups pass an empty fragment, plate lookups the plate.
		this.getInfoHandler().addItem(frag);
		// The first stored name, if any, becomes current.
		if (getNameHandler().getItems().size() > 0) {
			this.getNameHandler().selectItem(0);
		}

	}

	@Override
	public void setCustomerByIndex(int indexValue)
			throws SafeDocumentException, CustomerIndexException,
			CustomerException, PricingException {
		try {
			// The index value is used as a plate and searched with anotherCard set; of several
			// customers the cashier chooses one in the main window.
			setCustomerByPlate(this.customerIndex.getByIndex(indexValue),
					new CandidateChooser(AppConfig.getMainFrame()), true);
		} catch (CustomerException nge) {
			// Both failures are logged at INFO and rethrown unchanged.
			MainApplication.getLogger().log(Level.INFO, "", nge);
			throw nge;
		} catch (CustomerIndexException ex) {
			MainApplication.getLogger().log(Level.INFO, "", ex);
			throw ex;
		}
	}

	@Override
	public void setCustomerByKey(DocumentId customerId, DocumentId customerCardId,
			boolean anotherCard) throws SafeDocumentException,
			CustomerException, PricingException {
		
		Customer customer = this.customerRepository.findById(customerId);
		
		CustomerCandidate candidate = null;
		if( anotherCard==true )
		{
			// For another card, the first card with a number and a future expiry is used as is,
			// without isCandidate or the cache ranking that applyCustomer uses.
			for( int k = 0; k < customer.getCardCount(); k++ )
			{
				CustomerCard card = customer.getCard(k);
				if((card.getNumber().length() > 0)
					&& (card.hasExpiry())
					&& (card.getValidUntil().compareTo( ChangeSetFactory.now() )>0)) {
					candidate = CustomerEditors.createCandidate(card.getNumber(),
							this.customerSource, this.customerRepository,
							card.getValidUntil(), null, null);	
					break;
				}
			}	
		}
		else
		{
			// Otherwise only the requested card is used, and only if it passes isCandidate with
			// the frozen check.
			if( customerCardId!=null ) {
				// Sprawdzamy z jakiej karty zadano transkacji
				for( int k = 0; k < customer.getCardCount(); k++ ) {
					CustomerCard card = customer.getCard(k);
					if (card.getId().compareTo(customerCardId) == 0) {
						if (isCandidate(card, MainApplication.getInstance().isSelectByCard(), true)) {
							candidate = CustomerEditors.createCandidate(card.getNumber(),
									this.customerSource,  this.customerRepository,
									card.getValidUntil(), null, null);	
							break;
						}
					}	
				}
			}
		}
		// jeśli udało się znaleźć żądaną kartę przypisaną do wskazanego klienta, to używamy setCustomerByCard
		// w przeciwnym razie używamy setReceiptCustomer
		if( candidate!=null ) {
			try {
				// Under forced assignment outside faktura mode the current customer is cleared
				// first and the sale marked customer-linked, so the new card's data does not mix
				// with the old; in faktura mode setCustomerByCard reuses the sale's card result.
				if (forcedCustomer && !this.isFakturaMode()) {
					this.clearCustomer(true, true);
				}
				setCustomerByCard(candidate.getNumber(), null);
			} catch (Exception ex) {
				MainApplication.getLogger().log(Level.INFO, "", ex);
				throw ex;
			}
		} else {
			try {
				setReceiptCustomer(customer);	
			} catch (Exception ex) {
				MainApplication.getLogger().log(Level.INFO, "", ex);
				throw ex;
			}
		}
		// Both lists are selected after either path, so their first entries become current.
		if (this.getInfoHandler().getItems().size() > 0) {
			this.getInfoHandler().selectItem(0);
		}
		if (getNameHandler().getItems().size() > 0) {
			this.getNameHandler().selectItem(0);
		}
	}

	@Override
	public String getReceiptName() {
		String name = "";
		try {
			// An ItemException from the receipt yields an empty name.
			name = receipt.getCustomerName();
		} catch (ItemException ex) {
			name = "";
		}
		return name;
	}

	@Override
	public String getDisplayName() {
		if (cardNumber!=null && cardNumber.length() > 0) {
			return cardNumber;
		} else {
			return getReceiptName();
		}
	}

	private void applyCardResult(String cardNumber, CardResult cardResult)
			throws SafeDocumentException {
		try {

			// Only accepted results change state; a rejection throws
			// CUSTOMER_CARD_CODE_NOT_ACCEPTED, the code applyCustomer absorbs.
			if (cardResult.isAccepted()) {
				CustomerCandidate candidate = cardResult.getCandidate();
				if (candidate.hasExpiry()) {

					// The expiry day itself counts as valid: one day is added to a copy of the
					// expiry, leaving the candidate's date unchanged, and only a now later than
					// that is rejected, before any state changes.
					ChangeSet now = ChangeSetFactory.now();
					ChangeSet experyDate = ChangeSetFactory.copy(candidate
							.getExpiry());
					experyDate.addDays(1);
					if (now.compareTo(experyDate) > 0) {
						throw new SafeDocumentException(
								ErrorCode.CUSTOMER_CARD_EXPIRED, "Karta klienta " + cardNumber + " straciła ważność");
					}
				}
				boolean loyaltyDetectedCard = false;
				try {

					boolean customerFound = false;
					// A loyalty result reporting a selected, non-empty customer number resolves
					// the customer by number; otherwise the card is resolved through the lookup
					// source and its customer found by card. A CustomerException in either lookup
					// skips the rest of this block, the card-selected flag included.
					if (cardResult instanceof LoyaltyCardResult) {
						loyaltyDetectedCard = true;
						boolean isSelected = ((LoyaltyCardResult) cardResult)
								.isSelected();
						String customerNumber = ((LoyaltyCardResult) cardResult)
								.getCustomerNumber();
						if (customerNumber.equals("") == false && isSelected) {
							Customer customer = customerRepository
									.findByNumber(customerNumber);
							receipt.setCustomer(customer);
							customerFound = true;
						}
					}

					if (customerFound == false) {

						CustomerCard card = CustomerEditors.resolveCard(
								cardNumber, this.customerSource,
								this.customerRepository);

						Customer customer = this.customerRepository
								.findByCard(card);

						receipt.setCustomer(customer);
					}

					if (loyaltyDetectedCard) {
						receipt.setCardSelected(true);
					}

				} catch (CustomerException e) {
					// klient nie został znaleziony - karta jest przypisywana bez klienta
				}

				// From here on the card result replaces all loyalty state and becomes the sale's
				// card result.
				this.loyaltyInfo = cardResult.getLoyalty();

				this.customerSet = true;

				receipt.setCandidate(candidate);

				this.customerText = new String(cardResult.getRawData());

				this.storedDiscount = Amount.of(cardResult.getCashback());

				sale.setCardResult(cardResult);

				this.totalDiscount = loyaltyInfo.getDiscount();
				this.customerOptions = loyaltyInfo.getOptions();
				
				SaleHandler handler = new SaleHandler(sale);

				// The handler is set on the result before the sale's owner and the handler are
				// attached to it.
				if (this.sale.getCardResult() != null) {
					this.sale.getCardResult().setHandler(handler);
					this.sale.getCardResult().attach(this.sale.getOwner());
					this.sale.getCardResult().attach(handler);
				}
				// Listeners hear the card number first and then the new cashback.
				if( cashierEvents != null ) {
					cashierEvents.onCardChanged( receipt.getId(), candidate.getNumber(),  
								 new SaleEventData( new SaleHandler( sale ) ) );
					cashierEvents.onCashbackChanged( receipt.getId(), cardResult.getCashback(), receipt.getOperator(), 
							 new SaleEventData( new SaleHandler( sale ) ) );
				}

				// Lists are selected only for cards not detected through a loyalty result.
				if (loyaltyDetectedCard == false) {
					if (getInfoHandler().getItems().size() > 0) {
						this.getInfoHandler().selectItem(0);
					}
					if (getNameHandler().getItems().size() > 0) {
						this.getNameHandler().selectItem(0);
					}
				}
			} else {
				// An empty error message gives an exception with the code alone.
				String message = cardResult.getErrorMessage();
				if (message.length() > 0) {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_CARD_CODE_NOT_ACCEPTED, message);
				} else {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_CARD_CODE_NOT_ACCEPTED);
				}
			}
		} catch( PricingDetailException ex ) {

			// PricingDetailException is handled before PricingException and passes its message on
			// under ErrorCode.NONE. Both clear the customer forcibly with only set.
			resetCustomer(true, true);
			
			throw new SafeDocumentException( ErrorCode.NONE, ex.getMessage() );	
			
		} catch (PricingException ex) {

			// Surfaces as CUSTOMER_NOT_SET_ERROR with the original exception kept as cause.
			resetCustomer(true, true);
			
			throw new SafeDocumentException(
					ErrorCode.CUSTOMER_NOT_SET_ERROR, ex);
		}
	}

	private String describeCurrentCustomer()
	{
		// Used only in error messages: the customer's name, else the receipt's name, else an empty
		// string when that lookup fails.
		String name="";
		Customer customer=receipt.getCustomer();
		if( customer!=null )
		{
			name=customer.getName();
		}
		else
		{
			try
			{
				name=receipt.getCustomerName();
			}
			catch( Throwable ex )
			{
			}
		}
		return name;
	}
	
	@Override
	public void setCustomerByCard(String cardNumber, LoyaltyService cardService) {
		try {

			// A set customer blocks a new card unless forced; a customer discount already on the
			// receipt blocks it regardless.
			if (forcedCustomer==false && isCustomerUnset()==false)
			{
				String message="Przypisanie klienta do paragonu nie może być usunięte ani zmienione\r\ncard=" +
						cardNumber + "\r\n" +
						"obecny klient=" + describeCurrentCustomer();
				throw new SafeDocumentException( ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED, message );				
			}
			
			if( receipt.hasCustomerDiscount() ) {
				throw new SafeDocumentException( ErrorCode.DISCOUNT_ALREADY_SET_FOR_CUSTOMERCARD );
			}
			LoyaltyService service = cardService;
			// With no service given, one is looked up by card number; if none is found,
			// CUSTOMER_CARD_SERVICE_NOT_FOUND is thrown.
			if( service==null ) {
				service = this.cardServices.findService(cardNumber, true);
			}
			if (service != null) {
				CardResult cardResult = null;
				// isFakturaMode already requires a FakturaCardResult on the sale, so isAccepted is
				// only reached with a result present; an accepted one is reused instead of opening
				// a new session.
				if(isFakturaMode() && sale.getCardResult().isAccepted()) {
					cardResult = sale.getCardResult();
				} else {
					cardResult = service.startSessionByNumber(cardNumber, false);
				}
				applyCardResult(cardNumber, cardResult);
				// Stored only when applyCardResult returned normally.
				this.cardNumber = cardNumber;
			} else {
				throw new SafeDocumentException(
						ErrorCode.CUSTOMER_CARD_SERVICE_NOT_FOUND);
			}
		} catch (Throwable ex) {
			// Every failure, checked ones included, leaves the method as it is, though the
			// signature declares none.
			throw sneakyThrow(ex);
		}

	}

	@Override
	public void setCustomerByPinpad(IPinpadVerifyInfo verifyInfo,
			LoyaltyService cardService) throws SafeDocumentException,
			PricingException {
		
		// Unlike setCustomerByCard, forcedCustomer does not lift this block: any set customer
		// stops a pinpad assignment.
		if (isCustomerUnset()==false)
		{
			String message="Przypisanie klienta do paragonu nie może być usunięte ani zmienione\r\npan=" +
					verifyInfo.getCardPAN() + "\r\n" +
							"obecny klient=" + describeCurrentCustomer();
			throw new SafeDocumentException( ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED, message );				
		}

		if( receipt.hasCustomerDiscount() ) {
			throw new SafeDocumentException( ErrorCode.DISCOUNT_ALREADY_SET_FOR_CUSTOMERCARD );
		}
		// The service must be supplied by the caller; no lookup is done here.
		CardResult cardResult = cardService.startSessionByPinpad(verifyInfo,
				false);
		applyCardResult(verifyInfo.getCardPAN(), cardResult);

	}

	private void setReceiptCustomer(Customer customer)
			throws SafeDocumentException, CustomerException,
			PricingException {
		
		// A set customer may be replaced only when the document is locked or assignment is forced;
		// the constructor passes because nothing is set yet.
		if (lockedToDocument==false && forcedCustomer==false && isCustomerUnset()==false)
		{
			String message="Przypisanie klienta do paragonu nie może być usunięte ani zmienione\r\nid=" +
					customer.getId().toString() + "\r\n" +
					"obecny klient=" + describeCurrentCustomer();

			throw new SafeDocumentException(
					ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED, message);
		}
		
		if (receipt.hasCustomerDiscount()) {
			throw new SafeDocumentException(
					ErrorCode.DISCOUNT_ALREADY_SET_FOR_CUSTOMERCARD);
		}
		
		// Przy zmianie klienta dokumentu nie jest dozwolona zmiana stałego klienta
		// ani odbiorcy posiadającego rabat
		
		if (lockedToDocument && receipt.getCustomer() != null && customer != null && !receipt.getCustomer().getId().isEmpty() && !customer.getId().isEmpty() 
				&& receipt.getCustomer().getId().compareTo(customer.getId())!=0) {

				// Reached only when a locked document swaps its customer for one with a different
				// non-empty id; re-assigning the same id skips these checks.
				if (receipt.getCustomer().isPermanent()) {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED,
							"Do dokumentu WZ przypisany jest stały klient. Przypisanie innego klienta do tego dokumentu nie jest możliwe.");
				}

				if (customer.isPermanent()) {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED,
							"Wybrany klient jest stałym klientem. Przypisanie tego klienta do tego dokumentu nie jest możliwe.");
				}

				if (receipt.getCustomer().isConsignee()
						&& receipt.getCustomer().getConsignee().hasDiscount()) {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED,
							"Do dokumentu WZ przypisany jest odbiorca, który posiada rabat. Przypisanie innego klienta do tego dokumentu nie jest możliwe.");
				}

				if (customer.isConsignee() && customer.getConsignee().hasDiscount()) {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_ONCE_SET_CANOT_BE_CHANGED,
							"Wybrany klient jest odbiorcą, który posiada rabat. Przypisanie tego klienta do tego dokumentu nie jest możliwe.");
				}

		}

		// A pending customer is only stored on the receipt: no session starts and no loyalty field
		// or event changes.
		if (receipt.getPendingCustomer() != null) {
			receipt.setCustomer(customer);
			return;
		}
		CardResult cardResult = null;
			
		// Faktura mode reuses the sale's card result; otherwise only the first registered service
		// is asked, by the first card's number when it is a PcLoyaltyService and the customer has
		// cards, else from the customer record. Failures here are outside the catch below and
		// propagate as declared.
		if(this.isFakturaMode()) {
			cardResult = sale.getCardResult();
		} else {
			if (cardServices.getServices()[0] instanceof PcLoyaltyService && customer.getCardCount()>0) {
				cardResult = cardServices.getServices()[0].startSessionByNumber(customer.getCard(0).getNumber(), true);
			} else {
				cardResult = cardServices.getServices()[0].startSessionFromRequest(customer);
			}	
		}
		try {

			boolean isError = cardResult.isAccepted() == false;

			// Under forced assignment a rejected result is shown as a warning, with a period after
			// a non-empty message, and then processed as accepted.
			if (isError && forcedCustomer) {
				String message = cardResult.getErrorMessage();
				if (message.length() > 0) {
					message += ".";
				}
				MainApplication
						.showWarning(
								"Karta klienta nie została zaakceptowana przez serwis lojalnościowy",
								"Karta klienta nie została zaakceptowana przez serwis lojalnościowy. "
										+ message);
				isError = false;
			}

			if (!isError) {
				receipt.setCustomer(customer);

				this.loyaltyInfo = cardResult.getLoyalty();

				this.customerSet = true;

				this.customerText = new String(cardResult.getRawData());

				this.storedDiscount = Amount.of(cardResult.getCashback());

				// A locked document keeps the sale's existing card result.
				if (!lockedToDocument) {
					sale.setCardResult(cardResult);
				}

				this.totalDiscount = loyaltyInfo.getDiscount();

				this.customerOptions = loyaltyInfo.getOptions();
				SaleHandler handler = new SaleHandler(sale);

				// Listeners are attached unless the receipt type code is 14, and unlike
				// applyCardResult no handler is set on the result.
				if (this.sale.getCardResult() != null
						&& receipt.getType().getCode() != 14) {
					this.sale.getCardResult().attach(this.sale.getOwner());
					this.sale.getCardResult().attach(handler);
				}
				if( cashierEvents != null ) 
				{
					// The event's card number is empty because the assignment came from a customer
					// record.
					cashierEvents.onCardChanged( receipt.getId(), "", 
									 new SaleEventData( new SaleHandler( sale ) ) );	
					cashierEvents.onCashbackChanged( receipt.getId(), cardResult.getCashback(), receipt.getOperator(), 
							 new SaleEventData( new SaleHandler( sale ) ) );
				}
			} else {
				String message = cardResult.getErrorMessage();
				if (message.length() > 0) {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_CARD_CODE_NOT_ACCEPTED, message);
				} else {
					throw new SafeDocumentException(
							ErrorCode.CUSTOMER_CARD_CODE_NOT_ACCEPTED);
				}
			}
		} catch (PricingException ex) {

			resetCustomer(true, true);
			throw new SafeDocumentException(
					ErrorCode.CUSTOMER_NOT_SET_ERROR, ex);
		}

	}

	@Override
	public void setPhoneNumber(String phone) {
		String value = "";
		// Only digits are kept: "+48 (12) 345-67" becomes "481234567", and input without digits
		// stores an empty phone.
		for (int i = 0; i < phone.length(); i++) {
			if (Character.isDigit(phone.charAt(i))) {
				value += phone.charAt(i);
			}
		}
		receipt.setPhone(value);
	}

	@Override
	public String getCustomerTaxId() {
		return receipt.getBuyer().getNip();
	}

	@Override
	public void setCustomerName(String name) {
		receipt.setName(name);
	}

	@Override
	public LoyaltyInfo getLoyaltyData() {
		return this.loyaltyInfo;
	}

	@Override
	public NumberingSource getInfoHandler() {
		// Because creation is lazy, the name list snapshots the customer's names at first use;
		// after resetHandlers the next call builds it again.
		if (this.infoHandler == null) {
			this.infoHandler = new CustomerInfoList(this);
		}
		return this.infoHandler;
	}

	@Override
	public NumberingSource getNameHandler() {
		if (this.nameHandler == null) {
			this.nameHandler = new CustomerNameList(this);
		}
		return this.nameHandler;
	}

	private ReceiptCustomer(Receipt receipt, Sale sale,
			CustomerIndex customerIndex, CustomerRepository customerRepository,
			CardServices cardServices, CashierEvents cashierEvents,
			CustomerLookup customerSource, boolean enabled, boolean fakturaMode) {
		super();
		this.receipt = receipt;
		this.sale = sale;
		this.customerIndex = customerIndex;
		this.customerRepository = customerRepository;
		this.customerSource = customerSource;
		this.cardServices = cardServices;
		this.cashierEvents = cashierEvents;
		this.enabled = enabled;
		// fakturaMode must be set before the calls below, because setReceiptCustomer reads it
		// through isFakturaMode.
		this.fakturaMode = fakturaMode;
		// Without a receipt customer, an accepted default card result loads loyalty data, cashback
		// and options and goes on the sale, while customerSet stays false; a PricingException from
		// the lookup just leaves no result.
		if (this.receipt.getCustomer() == null) {
			try {
				CardResult cardResult = null;
				try {
					cardResult = this.cardServices.getDefault();
				} catch (PricingException ex) {
				}
				if (cardResult != null) {
					if (cardResult.isAccepted()) {
						this.loyaltyInfo = cardResult.getLoyalty();
						this.storedDiscount = Amount.of(cardResult
								.getCashback());

						this.sale.setCardResult(cardResult);

						this.totalDiscount = loyaltyInfo.getDiscount();

						this.customerOptions = loyaltyInfo.getOptions();

						SaleHandler handler = new SaleHandler(this.sale);

						if (this.sale.getCardResult() != null) {
							this.sale.getCardResult().attach(handler);
						}
					}
				}
			} catch (PricingException ex) {
				ex.printStackTrace();
			} catch (SafeDocumentException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				// An existing receipt customer is re-applied, starting its loyalty session; a
				// failure only prints a trace and leaves the instance unset.
				setReceiptCustomer(this.receipt.getCustomer());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setCustomerDescription(String text) {
		receipt.getDescription().setText(text);
	}

	@Override
	public void setPermanent(boolean f) {
		this.lockedToDocument = f;
	}

	public boolean isPermanent() {
		return this.lockedToDocument;
	}

	@Override
	public void setIgnoreCardErrors(boolean f) {
		forcedCustomer = f;
	}

	@Override
	public boolean isIgnoreCardErrors() {
		return forcedCustomer;
	}

	@Override
	public void resetHandlers() {
		this.infoHandler = null;
		this.nameHandler = null;
	}

	@Override
	public boolean isEnabled() {

		return this.enabled;
	}
	
	private boolean isCandidate(CustomerCard card, boolean selectByCard, boolean exactMatch) {		
		// Cards without a number, or that are blocked, inactive or rejected, never qualify; with
		// selectByCard nothing else is checked.
		if ( card.getNumber().length() == 0 )
			return false;
		if ( card.isBlocked() || card.isInactive() )
			return false;
		if ( card.isRejected() )
			return false;
		if (selectByCard)
			return true;
		else {
			try {
				// Otherwise a card whose expiry falls before the start of tomorrow is excluded, as
				// is a frozen card under exact matching; a date error also excludes the card.
				ChangeSet now = ChangeSetFactory.now().startOfDay();
				now.addDays(1);	
				if( card.hasExpiry() && card.getValidUntil().compareTo( now )<0 )
					return false;
				if( exactMatch && card.isFrozen()==true )
					return false;			
				return true;
			} catch (ChangeSetException ex) {
				ex.printStackTrace();
				return false;
			}
		}		
	}
	
	
	private boolean isFakturaMode() {
		// Needs the faktura flag, a JakFakturaVAT sale, a FakturaCardResult on the sale and a
		// non-null NIP in the sale's faktura info; the && chain stops at the first false, so the
		// later getters run only with a card result present.
		return (fakturaMode && ((sale.getSaleType() == SaleType.JakFakturaVAT) && (sale.getCardResult() != null) && (sale.getCardResult() instanceof FakturaCardResult) && sale.getFakturaInfo().getNip() != null));
	}

	// przekazuje wyjątki kontrolowane bez deklarowania ich w sygnaturze metody
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so throw sneakyThrow(ex) compiles,
		// and the erased cast lets the original exception through unchanged.
		throw (T) thrown;
	}
	
}
