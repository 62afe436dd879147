/*
 * Holds one pinpad verification outcome as values set once at construction: the result code and
 * message, the card number, a counter value and optional fleet data. Each fleet getter reads the
 * matching field of the fleet object when it exists and otherwise returns a default, while
 * location, the second restriction level and both tracks are never stored.
 */
package pl.com.galnolix.pinpad.acr83;

import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;
import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo.EPinpadResult;

import unnamed.FleetCardInfo;
import unnamed.ChangeSet;
import unnamed.CashbackAmount;
import unnamed.Amount;

class Acr83VerifyInfo implements IPinpadVerifyInfo {

	private final EPinpadResult resultCode;
	private final String resultMessage;
	private final int carCounterValue;
	private final String cardPan;
	/**
	 * Null when no fleet data was given; every fleet getter checks it before reading a field.
	 */
	private final FleetCardInfo carInfo;
	
	
	/**
	 * Full form for a verified card; the reader's successful read passes the typed number as
	 * cardPAN, 0 for the counter and null fleet data.
	 */
	Acr83VerifyInfo(EPinpadResult resultCode, String resultMessage
			, String cardPAN, int carCounterValue, FleetCardInfo carInfo) {
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
		this.carInfo = carInfo;
		this.cardPan = cardPAN;
		this.carCounterValue = carCounterValue;
	}

	/**
	 * Short form for outcomes such as timeout or cancel: the card number becomes an empty string
	 * rather than null, the counter 0, and there is no fleet data.
	 */
	Acr83VerifyInfo(EPinpadResult resultCode, String resultMessage) {
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
		this.carInfo = null;
		this.cardPan = "";
		this.carCounterValue = 0;
	}
	
	@Override
	public EPinpadResult getResultCode() {
		return resultCode;
	}

	@Override
	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public int getCarCounterValue() {
		return carCounterValue;
	}

	/**
	 * Without fleet data, text getters return "", the mandatory flags return false and the limit
	 * returns Amount.ZERO.
	 */
	@Override
	public String getCarLicensePlateNo() {
		return carInfo!=null ? carInfo.carLicensePlateNo : "";
	}

	@Override
	public ChangeSet getCardExpiry() {
		// Unlike the text getters, expiry falls back to null, so callers must check it before use.
		return carInfo!=null ? carInfo.cardExpiry : null;
	}

	@Override
	public String getCardPAN() {
		return cardPan;
	}

	@Override
	public String getCustomerName() {
		return carInfo!=null ? carInfo.customerName : ""; 
	}

	@Override
	public String getLocation() {
		return "";
	}

	@Override
	public String getCustomerCode() {
		return carInfo!=null ? carInfo.customerCode : ""; 
	}

	@Override
	public String getRestrictionLevel1() {
		return carInfo!=null ? carInfo.restrictionLevel1 : ""; 
	}

	@Override
	public String getCarDriverName() {
		return carInfo!=null ? carInfo.carDriverName : ""; 
	}

	@Override
	public String getCustomerCity() {
		return carInfo!=null ? carInfo.customerCity : "";
	}

	@Override
	public String getCustomerCountryCode() {
		return carInfo!=null ? carInfo.customerCountryCode : ""; 
	}

	@Override
	public String getCustomerEmail() {
		return carInfo!=null ? carInfo.customerEmail : ""; 
	}

	@Override
	public String getFleetName() {
		return carInfo!=null ? carInfo.fleetName : ""; 
	}

	@Override
	public String getCustomerNameShort() {
		return carInfo!=null ? carInfo.customerNameShort : ""; 
	}

	@Override
	public String getCustomerNip() {
		return carInfo!=null ? carInfo.customerNip : ""; 
	}

	@Override
	public String getCustomerPhoneNo() {
		return carInfo!=null ? carInfo.customerPhoneNo : ""; 
	}

	@Override
	public String getCustomerPostalCode() {
		return carInfo!=null ? carInfo.customerPostalCode : ""; 
	}

	@Override
	public String getCustomerStreet() {
		return carInfo!=null ? carInfo.customerStreet : ""; 
	}

	@Override
	public CashbackAmount getLimit() {
		// Amount.ZERO is returned where a CashbackAmount is expected, so it must be assignable to
		// that type.
		return carInfo!=null ? carInfo.limit: Amount.ZERO;
	}

	@Override
	public boolean isMandatoryCarCounterValue() {
		return carInfo!=null ? carInfo.mandatoryCarCounterValue : false; 
	}

	@Override
	public boolean isMandatoryCarDriverName() {
		return carInfo!=null ? carInfo.mandatoryCarDriverName : false; 
	}

	@Override
	public boolean isMandatoryCarRegNo() {
		return carInfo!=null ? carInfo.mandatoryCarRegNo : false; 
	}

	@Override
	public String getRestrictionLevel2() {
		// Like the location and both tracks, always empty whether or not fleet data is present.
		return "";
	}

	@Override
	public String getTrack1() {
		return "";
	}

	@Override
	public String getTrack2() {
		return "";
	}

}
