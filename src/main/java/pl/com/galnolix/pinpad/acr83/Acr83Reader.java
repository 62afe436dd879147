package pl.com.galnolix.pinpad.acr83;

import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;
import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo.EPinpadResult;

import pl.com.galnolix.pinpad.EPinpadException;

import unnamed.ByteUtils;
import unnamed.CodePage;

/**
 * Obiekt kontroluje komunikację z pinpadem ACR 83S. Połączenie
 * z pinpadem nawiązywane jest przy pierwszym poleceniu.
 *
 */
public class Acr83Reader {

	/** Obiekt wrapujący odwołania do biblioteki */
	private IPinpadACR83Loader loader = null;
	/** Typ komunikacji pinpadem */
	private final String readerType = "ACR83";
	/** Nazwa urządzenia pinpada */
	private String readerName;

	private int returnCode;
	/** Czy ustalono kontekst komunikacji */
	private boolean contextEstablished = false;
	/** Czy ustanowiono połączenie */
	private boolean connected = false;
	/** Identyfikator połączenia */
	private int[] contextHandle = new int[1];
	/** Długość listy nazw urządzeń */
	private int[] readerCount = new int[1];
	/** Identyfikator połączonego pinpada */
	private int [] cardHandle = new int[1];
	/** Infomacje o aktywnym protokole komunikacji */
	private int [] activeProtocol = new int[1];
	private int[] outLength = new int[1];

	private int commandLength = 0;
	private byte commandBuffer[] = new byte[300];

	private byte[] responseBuffer = new byte[300];
	private byte[] readersBuffer = new byte[1024];
	private int responseLength[] = new int[1];

	/**
	 * Wczytuje bibliotekę pinpada.
	 * 
	 * @param loaderClass Klasa wrapujaca biblioteke ([Pinpad] Loader)
	 * @param dllPath Ścieżka do katalogu z bibliotekami
	 * @throws EPinpadException Błędy dostępu do biblioteki
	 */
	public Acr83Reader(String loaderClass, String dllPath) throws EPinpadException {
		try {
			// The loader is looked up by class name at run time. Catching Throwable means a
			// missing class or a failed library load both surface as EPinpadException.
			loader = (IPinpadACR83Loader) Class.forName(loaderClass).getConstructor().newInstance();
			loader.loadDLL(dllPath);
		} catch (Throwable e) {
			throw new EPinpadException("Błąd ładowania biblioteki pinpada ACR83", e);
		}
	}

	public void disconnect() {
		// Only the card connection is closed. The context and reader name are kept, so the next
		// command reconnects without listing readers again.
		if (connected) {
			// 2 - SCARD_UNPOWER_CARD
			returnCode = loader.jSCardDisconnect(cardHandle, 2);
			connected = false;
		}
	}

	/**
	 * Wysyła w oczekujące na dialog pinpada komunikat
	 * 
	 * @param message Wiadomość, max 32 znaki
	 * @throws Acr83Exception
	 */
	public void displayMessage(String message ) throws Acr83Exception {
		// The connection is opened before the empty-message check, so an empty message still
		// connects but sends nothing.
		ensureConnected();

		String text = "";
		byte buffer[] = new byte[32];
		if(message.equals(""))
			return;
		// The text is fitted to 32 characters and converted to ASCII. Each character is then cast
		// to a single byte, and the sent length is the string's length, not the buffer's 32.
		message = ByteUtils.fitToLength(message, 32);
		message = ByteUtils.convert(message, CodePage.UTF8, CodePage.ASCII);
		outLength[0] = 32;

		for (int i = 0; i < message.length(); i++) {
			buffer[i]=(byte)message.charAt(i);
		}

		// SCARD_CTL_CODE(2079)
		returnCode = loader.jSCardControl(cardHandle, 3219580, 
				buffer, message.length(), responseBuffer, outLength, responseLength);

		Acr83Exception.checkResult(returnCode);
	}

	/**
	 * Ustawia dialog dla wprowadzenia danych
	 * 
	 * 
	 * @param ledNo max 31
	 * @param minSize max 31
	 * @param maxSize max 31
	 * @param enableCancel
	 * @param timeout max 60
	 * @param displayData
	 * @return Obiekt PinpadResponse, w którym przekazywany jest wpisany tekst oraz obsłużony klawisz
	 * @throws Acr83Exception
	 */
	public PinpadResponse requestKeyInput(int ledNo , int minSize , int maxSize , 
			boolean enableCancel , int timeout , boolean displayData) throws Acr83Exception{

		ensureConnected(); 
		int maxsize_final = maxSize;
		int minsize_final = minSize;
		int timeout_final = timeout;
		int ledNo_final = ledNo;
		boolean auto_end = false;
		boolean use_timeout;
		boolean display = displayData;
		boolean cancel = enableCancel;
		// Only upper limits are clamped, so smaller values, including negatives, are sent as given
		// after the byte cast.
		if(timeout_final > 60)
			timeout_final = 60;
		if(ledNo_final > 31)
			ledNo_final = 31;
		if(minsize_final > 31)
			minsize_final = 31;
		if(maxsize_final > 31)
			maxsize_final = 31;
		// A timeout of 0 or less leaves flag bit 4 clear.
		use_timeout = (timeout_final > 0);

		//Wyczyszczenie bufora
		for(int i = 0; i < 300; i++) {
			commandBuffer[i] = 0;
			responseBuffer[i] = 0;
		}

		// Command layout: 0 timeout, 1 min length, 2 LED, 3 flags, 4 max length, 5 cancel flag.
		commandBuffer[0] = (byte)timeout_final;

		commandBuffer[1] = (byte)minsize_final;
		commandBuffer[2] = (byte)ledNo_final;
		commandBuffer[3] = 0;
		if(auto_end) 
			commandBuffer[3] |= 1;
		// Bit 2 is always set. Bit 1 is never set, because auto_end is always false.
		commandBuffer[3] |= 2;
		if(use_timeout)
			commandBuffer[3] |= 4;
		if(display)
			commandBuffer[3] |= 8;

		commandBuffer[4] = (byte)maxsize_final;
		commandBuffer[5] = 0;
		if(!cancel) {
			commandBuffer[5] |= 0;
		}

		if(cancel) {
			commandBuffer[5] |= 1;
		}

		commandLength = 6;
		// The expected reply is 3 header bytes plus the maximum length; for example, a maximum of
		// 4 expects 7 bytes.
		outLength[0] = 3 + (commandBuffer[4]&0xFF);

		// SCARD_CTL_CODE(2080)
		returnCode = loader.jSCardControl(cardHandle, 3219584, commandBuffer, 
				commandLength, responseBuffer, outLength, responseLength);

		Acr83Exception.checkResult(returnCode);
		if(responseBuffer[0] != 0 || responseBuffer[1] != 0 ) {
			throw new Acr83Exception("Złe parametry komunikacji");
		}

		int temp = 0;
		String text = "";
		PinpadKey key = PinpadKey.CANCEL;

		// 50 means ENTER, 51 TIMEOUT and 52 CANCEL. Any other code stays CANCEL.
		temp = Byte.valueOf(responseBuffer[2]).intValue();
		if(temp == 50) {
			key = PinpadKey.ENTER;
		}
		if(temp == 51) {
			key = PinpadKey.TIMEOUT;
		}
		if(temp == 52) {
			key = PinpadKey.CANCEL;
		}
		
		// The entered text starts at byte 3 and ends at the returned length. Zero bytes are
		// skipped.
		for(int i = 3; i < responseLength[0]; i++) {
			if(responseBuffer[i] != 0) {
				text += (char)responseBuffer[i];
			}
		}
		return new PinpadResponse(text, key);
	}

	private void findReader() throws Acr83Exception {

		// The context and reader name are resolved once and then reused by later calls.
		if (contextEstablished) {
			return;
		}

		// 0 - SCARD_SCOPE_USER
		returnCode = loader.jSCardEstablishContext (0, 0, 0, contextHandle);
		Acr83Exception.checkResult(returnCode);

		returnCode = loader.jSCardListReaders(contextHandle, 0, readersBuffer, 
				readerCount);
		Acr83Exception.checkResult(returnCode);

		String str=""; 
		int cou = 0;

		// Nazwy urządzeń w buforze rozdzielone są bajtem 0
		for (int i = 0; i < readerCount[0] - 1; i++) {

			if (readersBuffer[i] != 0) {
				continue ;
			}

			str = new String(readersBuffer, cou, i - cou);
			cou = i + 1;

			// The first name whose upper-case form contains readerType is chosen.
			if (str.toUpperCase().contains(readerType)) {
				readerName = str;
				break;
			}
		}

		if (readerName == null || readerName.length() == 0) {
			throw new Acr83Exception("Brak podłączonego pinpada");
		}

		// This is set only after a reader is found. If none is found, the next call establishes a
		// context again.
		contextEstablished = true;
	}

	private void ensureConnected() throws Acr83Exception {

		if (connected) {
			return;
		}

		findReader();

		// 3 - SCARD_SHARE_DIRECT, 0 - SCARD_PROTOCOL_UNDEFINED
		returnCode = loader.jSCardConnect(contextHandle, readerName,
				3, 0, cardHandle,
				activeProtocol);
		Acr83Exception.checkResult(returnCode);

		// This is set only after a successful connect, so a failed attempt is retried on the next
		// command.
		connected = true;
	}


	/**
	 * The customer's card read on the pinpad: its number typed by the customer (up to 31 digits,
	 * ended by ENTER within the timeout in seconds). Cancelled or timed out, the result says so
	 * and has no number.
	 */
	public IPinpadVerifyInfo readCard(String prompt, int timeout) throws Acr83Exception {
		displayMessage(prompt);
		PinpadResponse response = requestKeyInput(0, 1, 31, true, timeout, true);
		if (response.getKey() == PinpadKey.ENTER) {
			return new Acr83VerifyInfo(EPinpadResult.OK, "", response.getText(), 0, null);
		}
		return new Acr83VerifyInfo(response.getKey() == PinpadKey.TIMEOUT ? EPinpadResult.TIMEOUT
				: EPinpadResult.CANCELLED, response.getKey().name());
	}
}
