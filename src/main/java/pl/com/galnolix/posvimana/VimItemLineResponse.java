/*
 * Reply that describes one receipt line with up to thirteen fields. Prices, weight and quantity
 * are taken as ready-made strings, and the booleans become true or false. Fields appear on the
 * line in the order their setters are first called, because VimanaMessage keeps insertion order.
 * Calling a setter again replaces the value in its original position.
 */
package pl.com.galnolix.posvimana;

/** A line sold, with its discount or markup. */
public class VimItemLineResponse extends VimResponse {

    public void setCode(String code) {
        put("code", code);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setBasePrice(String basePrice) {
        put("basePrice", basePrice);
    }

    public void setFinalPrice(String finalPrice) {
        put("finalPrice", finalPrice);
    }

    public void setNonFiscal(boolean nonFiscal) {
        put("nonFiscal", nonFiscal);
    }

    public void setVariablePriceDescription(String variablePriceDescription) {
        put("variablePriceDescription", variablePriceDescription);
    }

    public void setDiscountDescription(String discountDescription) {
        put("discountDescription", discountDescription);
    }

    /**
     * Sent beside discountRate and discountAmount; nothing here ties the three together, so the
     * caller keeps them consistent.
     */
    public void setPercentDiscount(boolean percentDiscount) {
        put("percentDiscount", percentDiscount);
    }

    public void setDiscountRate(String discountRate) {
        put("discountRate", discountRate);
    }

    public void setDiscountAmount(String discountAmount) {
        put("discountAmount", discountAmount);
    }

    public void setDiscountValue(String discountValue) {
        put("discountValue", discountValue);
    }

    /**
     * A null weight is sent as an empty value, because put turns null into an empty string.
     */
    public void setWeight(String weight) {
        put("weight", weight);
    }

    public void setQuantity(String quantity) {
        put("quantity", quantity);
    }
}
