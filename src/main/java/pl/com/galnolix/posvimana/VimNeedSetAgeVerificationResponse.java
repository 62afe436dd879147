/*
 * Reply carrying the code of the item to be confirmed, as the field itemCode.
 */
package pl.com.galnolix.posvimana;

/** The item found: the peer confirms it before it is sold. */
public class VimNeedSetAgeVerificationResponse extends VimResponse {

    public void setItemCode(String itemCode) {
        put("itemCode", itemCode);
    }
}
