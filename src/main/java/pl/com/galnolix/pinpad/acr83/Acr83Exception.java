/*
 * Carries a pinpad failure as a code plus message: text-only errors get code -1, numeric codes
 * take their message from ACSModule, and checkResult throws for any nonzero code.
 */
package pl.com.galnolix.pinpad.acr83;

/**
 * Wszelkie błędy zwracane przez pinpada opakowywane są w połączenia
 * Acr83Exception, także błędy nawiązywania komunikacji.
 *
 */
public class Acr83Exception extends Exception {

	private final int errorCode;
	private final String message;

	Acr83Exception(String error) {
		this.errorCode = -1;
		this.message = error;
	}

	Acr83Exception(int errorCode) {
		this.errorCode = errorCode;
		if (errorCode == -2146434970) {
			message = "Unsupported smardcard.";
		} else {
			message = ACSModule.GetScardErrMsg(errorCode);
		}
	}

	public static void checkResult(int returnCode)  {
		Acr83Exception exception = new Acr83Exception(returnCode);
		if (exception.hasError()) {
			// wyjątek rzucany bez deklaracji w sygnaturze metody
			Acr83Exception.<RuntimeException>throwUnchecked(exception);
		}

	}

	@Override
	public String getMessage() {
		return this.message;
	}

	private boolean hasError()
	{
		if (this.errorCode != 0) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable exception) throws T {
		throw (T) exception;
	}

}
