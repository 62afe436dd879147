/*
 * Names each pricing method with an explicit int code from 0 to 10, read through getCode, so the
 * codes do not depend on declaration order.
 */
package unnamed;

public enum PricingMethod {
	metJakObrot(0), metJakPZ(1), metJakPZPrzezWartosc(2), metJakFaktura(3),
	metJakFakturaPrzezWartosc(4), metJakImportSprzedazy(5), metJakPrzecena(6),
	metJakRemanent(7), metJakPZPrzezCeneZgrzewki(8), metJakParagon(9), metJakPotwZamOdb(10);
	
	private int code;
	
	private PricingMethod(final int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
}
