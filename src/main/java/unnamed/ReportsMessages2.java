/*
 * Report message bundle, held as a single lazily created instance and loaded from the jar bundle
 * name below.
 */
package unnamed;

public class ReportsMessages2 extends ResourceBundleBase {

	private static ReportsMessages2 INSTANCE = null;
	
	private ReportsMessages2() {
	}
	
	public static ReportsMessages2 getInstance() {
		
		if (INSTANCE == null) INSTANCE = new ReportsMessages2();
		// createBundle runs on every call, not just when the instance is first made.
		INSTANCE.createBundle();
		return INSTANCE;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.pcpos7.application.ui.reports.messages";
	}

}
