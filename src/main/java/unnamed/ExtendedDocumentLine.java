/*
 * Extends DocumentLine with one nullable Integer kept in a plain field, outside the fieldValues
 * map that populate fills.
 */
package unnamed;

public class ExtendedDocumentLine extends DocumentLine {
	public ExtendedDocumentLine() {
		super();
		this.extraValue = null;
	}
	
	public void setExtraValue(final Integer extraValue) {
		this.extraValue = extraValue;
	}
	
	public Integer getExtraValue() {
		return this.extraValue;
	}
	
	private Integer extraValue;
}
