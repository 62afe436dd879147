/*
 * Reply carrying a product's code, name and price as string fields, in the order they are set.
 */
package pl.com.galnolix.posvimana;

/** A product's name and price. */
public class VimProductInfoResponse extends VimResponse {

    public void setCode(String code) {
        put("code", code);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setPrice(String price) {
        put("price", price);
    }
}
