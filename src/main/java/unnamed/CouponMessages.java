/*
 * Turns sets of coupon numbers into Polish warning texts and shows them through the notifier under
 * one title, doing nothing when there is nothing to report. The unused-coupon report formats each
 * number. The error report joins up to three sections into one message: invalid numbers, numbers
 * the service refused, and numbers dropped by priority. Numbers appear in HashSet iteration order,
 * which is not sorted.
 */
package unnamed;

import java.util.HashSet;

/**
 * Klasa używana do informowania użytkownika o błędnych numerach kuponów
 * lub kuponach niewykorzystanych przez serwis.
 * 
 */
public class CouponMessages {
	
	public static void reportUnusedCoupons(HashSet<String> result, ButtonFactory notifier) {
		String allCoupons = "";
		for (String id : result) {
			// Only the first 12 characters go to ByteUtils.formatCode; a number shorter than 12
			// characters makes substring throw.
			allCoupons = allCoupons + ByteUtils.formatCode(id.substring(0, 12)) + ", ";
		}
		if (allCoupons.length() > 0) {
			// Drops the trailing ", ", so for example "A, B, " becomes "A, B".
			allCoupons = allCoupons.substring(0, allCoupons.length()-2);
			String message = "";
			// Uses singular wording for one coupon and plural wording for more.
			if (result.size() == 1) {
				message = "Serwis lojalnościowy PC-Loyalty online nie wykorzystał następującego kuponu: "; 
			}
			else {
				message = "Serwis lojalnościowy PC-Loyalty online nie wykorzystał następujących kuponów: ";
			}
			
			notifier.showMessage("Uwaga", message + allCoupons + ".");
		}
	}
	
	public static void reportCouponErrors(HashSet<String> invalidCoupons, HashSet<String> invalidOnline, HashSet<String> rejectedCoupons, ButtonFactory notifier) {

		String invalidCouponMsg = "";
		String invalidCouponList = "";
		
		for (String id : invalidCoupons) {
			invalidCouponList = invalidCouponList + id + ", ";
		}
		if (invalidCouponList.length() > 0) {
			invalidCouponList = invalidCouponList.substring(0, invalidCouponList.length()-2);
			invalidCouponMsg = "Wprowadzono nieprawidłowe numery kuponów: " + invalidCouponList + ".";
		}
		
		String invalidOnlineMsg = "";
		String invalidOnlineList = "";
		
		for (String id : invalidOnline) {
			invalidOnlineList = invalidOnlineList + id + ", ";
		}
		if (invalidOnlineList.length() > 0) {
			invalidOnlineList = invalidOnlineList.substring(0, invalidOnlineList.length()-2);
			invalidOnlineMsg = "Serwis lojalnościowy PC-L nie zaakceptował nastepujących kuponów: " + invalidOnlineList + ". ";
			// The refusal reason also switches between singular and plural, and it already ends
			// with a newline.
			if (invalidOnline.size() == 1) {
				invalidOnlineMsg += "Kupon został już zrealizowany lub przeterminowany.\n";
			}
			else {
				invalidOnlineMsg += "Kupony zostały już zrealizowane lub są przeterminowane. \n";
			}
		}
		
		String rejectedCouponsMsg = "";
		String rejectedCouponsList = "";
		for (String id : rejectedCoupons) {
			rejectedCouponsList = rejectedCouponsList + id + ", ";
		}
		if (rejectedCouponsList.length() > 0) {
			rejectedCouponsList = rejectedCouponsList.substring(0, rejectedCouponsList.length()-2);
			rejectedCouponsMsg = "W oparciu o kryterium priorytetu, odrzucone zostaną następujące kupony: " + rejectedCouponsList + ".";
		}
		
		// Empty sections add no text; a nonempty first section gets a newline, and the second
		// section gets one more after its own, which leaves a blank line before the priority
		// section.
		if (invalidCouponMsg.length() > 0 || invalidOnlineMsg.length() > 0 || rejectedCouponsMsg.length() > 0) {
			String message = invalidCouponMsg;
			if (invalidCouponMsg.length() > 0) {
				message += "\n";
			}
			message += invalidOnlineMsg;
			if (invalidOnlineMsg.length() > 0) {
				message += "\n";
			}
			message += rejectedCouponsMsg;

			notifier.showMessage("Uwaga", message);
		}
	}
}
