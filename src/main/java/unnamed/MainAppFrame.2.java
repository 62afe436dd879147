package unnamed;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import pl.com.galnolix.pcpos7.application.main.AppContext;
import pl.com.galnolix.pcpos7.application.main.CommandProcessor;
import pl.com.galnolix.pcpos7.application.main.ModuleInfo;
import pl.com.galnolix.pcpos7.application.main.Permissions;

/**
 * Formatka glowna aplikacji
 */
public class MainAppFrame extends BaseFrame implements CommandProcessor, ReceiptTabListener {

    /**
     * Must be set before buildMenuBar runs, because that method deactivates it and hands it to the
     * receipt source without a null check.
     */
    MainPanel secondaryPanel;

    /**
     * Read only while the menu bar is built, to decide whether the service submenu and its
     * stock-repair and last-import items appear. Setting it afterwards does not change an existing
     * menu.
     */
    boolean active = false;

    private ReceiptListView currentView = null;

    /**
     * Assigned only when the petrol module is not INACTIVE, and otherwise left null.
     */
    private PanelSource currentDialog = null;

    private final String resourcePath = "/pl/com/galnolix/pcpos7/application/resources/";
    
	/**
	 * Builds the menu bar, the window caption, the secondary panel and the optional dispenser
	 * panel, then registers the refresh listener and applies the start-up enabled state. Menus are
	 * filled in the order they appear: Wykazy, Konfiguracja, Raporty, Kontrola. recs, cashier and
	 * secondaryPanel must not be null, because all three are dereferenced unconditionally.
	 */
	private void buildMenuBar(ReceiptSource recs,CashierClearing cashier) {
		// The window's close button neither hides nor disposes the frame. Leaving the application
		// has to go through explicit handling, such as the exit item at the end of the Kontrola
		// menu.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE);

		JMenuBar	menuBar=new JMenuBar();
		JMenu		m,m2;
		JMenuItem	mI;

		m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Wykazy"));
		m.setFont(Session.getMenuFont());
		m.setMnemonic('W');
		m.getAccessibleContext().setAccessibleDescription(Messages2.getBundle().getString("TMainAppFrame.Okna_list_wykazow"));
		menuBar.add(m);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_towarow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('t');
			// ActionEvent.CTRL_MASK has the same value as the InputEvent mask that KeyStroke
			// expects (2), so it is accepted as a key modifier here and in the items below.
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowProductsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_asortymentow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('a');
			// The third argument makes this the only accelerator in the menu that fires on key
			// release instead of key press.
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true));
			mI.addActionListener(new ShowAssortmentsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_jednostek_miary"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('m');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowUnitsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_stawek_vat"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('v');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowVatRatesAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_walut"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('w');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCurrenciesAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_form_platnosci"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('p');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowPaymentFormsAction(this));
			m.add(mI);

			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_operatorow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('o');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowOperatorsAction(this));
			m.add(mI);
			
            // Operator profiles are not offered in either of the PCM72 database modes. Every other
            // mode gets the item.
            if (AppContext.getDatabaseConfig().getMode()!=DatabaseMode.PCM72_DBSYNCH &&
            AppContext.getDatabaseConfig().getMode()!=DatabaseMode.PCM72_SINGLEDB)
			{
				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_profili_operatorow"));
				mI.setFont(Session.getMenuFont());
				mI.addActionListener(new ShowOperatorProfilesAction(this));
			    m.add(mI);
			}
			
				m2=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Karty_rabatowe"));
				m2.setFont(Session.getMenuFont());
				m2.setMnemonic('f');
				m.add(m2);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_formatow_kart"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('f');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK));
					mI.addActionListener(new ShowCardFormatsAction(this));
					m2.add(mI);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Tabela_rabatow"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('r');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.CTRL_MASK));
					mI.addActionListener(new ShowDiscountTableAction(this));
					m2.add(mI);

			// wykaz klientów
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_klientow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('k');
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCustomersAction(this));
			m.add(mI);
			// wykaz formatów kodów
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_formatow_kodow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('e');
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCodeFormatsAction(this));
			m.add(mI);
			// wykaz kategorii
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_kategorii"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('s');
			mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowCategoriesAction(this));
			m.add(mI);
			// wykaz obrazków
			mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_obrazkow"));
			mI.setFont(Session.getMenuFont());
			mI.setMnemonic('z');
			mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
			mI.addActionListener(new ShowImagesAction(this));
			m.add(mI);			
			
			// The POS submenu (POS list, POS groups, devices) exists only on a central module or
			// in back office.
			if( getModuleInfo().isCentral() || AppContext.isBackOffice() ) {
				
				m2 = new JMenu(Messages2.getBundle().getString("TMainAppFrame.Kasy"));
				m2.setFont(Session.getMenuFont());
				m2.setMnemonic('f');
				m.add(m2);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_kas"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('f');
					// The modifiers are added rather than OR-ed. This works only because the masks
					// occupy separate bits: CTRL_MASK 2 + ALT_MASK 8 = 10, the same as 2 | 8.
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_K, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));		// 10
					mI.addActionListener(new ShowPosListAction(this));
					m2.add(mI);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_grup_kas"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('r');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_G, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));	// 10
					mI.addActionListener(new ShowPosGroupsAction(this));
					m2.add(mI);
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Urzadzenia"));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new ShowDevicesAction(this));
					m2.add(mI);					
			}
			
				// The configuration menu is added whatever the database mode or module type. Only
				// individual items inside it are conditional.
				m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Konfiguracja"));
			    m.setFont(Session.getMenuFont());
				m.setMnemonic('N');
				menuBar.add(m);
				
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Parametry_programu"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('P');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.ALT_MASK));						// VK_P
					mI.addActionListener(new EditParametersAction(this));
					m.add(mI);
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Lokalne_parametry_programu"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('T');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.ALT_MASK));						// VK_T
					mI.addActionListener(new EditLocalParametersAction(this));
					m.add(mI);
					

					// parametry importowane z systemu PC-Market
					mI = new JMenuItem("Parametry importowane z PC-Market");
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('T');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK));
					mI.addActionListener(new ShowImportedParametersAction(this));
					m.add(mI);

					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Edycja_danych_sklepowych"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('l');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_L, ActionEvent.CTRL_MASK));
					mI.addActionListener(new EditShopDataAction(this));
					m.add(mI);

					// Company data can be edited only in back office.
					if (AppContext.isBackOffice()) {
						mI = new JMenuItem("Dane firmy");
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('d');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_D, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditCompanyDataAction(this));
						m.add(mI);						
					}

					m2 = new JMenu(Messages2.getBundle().getString("TMainAppFrame.Listy_komentarzy"));
					m2.setFont(Session.getMenuFont());
					m2.setMnemonic('i');
					m.add(m2);
						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wplaty"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('w');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditDepositCommentsAction(this));
						m2.add(mI);

						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wyplaty"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('y');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditWithdrawalCommentsAction(this));
						m2.add(mI);

						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Faktury_do_paragonu"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('f');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditReceiptInvoiceCommentsAction(this));
						m2.add(mI);
						
						mI = new JMenuItem("Faktury VAT");
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('V');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, ActionEvent.CTRL_MASK	));						
						mI.addActionListener(new EditVatInvoiceCommentsAction(this));
						m2.add(mI);						

						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zwroty_do_paragonu"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('w');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditReceiptReturnCommentsAction(this));
						m2.add(mI);


						mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Rozchod_wewnetrzny"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('r');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.CTRL_MASK));
						mI.addActionListener(new EditInternalIssueCommentsAction(this));
						m2.add(mI);

						mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamowienie_kuchenne"));
						mI.setFont(Session.getMenuFont());
						mI.addActionListener(new EditKitchenOrderCommentsAction(this));
						m2.add(mI);
						

	                // The warehouse, delivery, stocktaking and safe comment lists below are added
	                // only in back office. The register-level comment lists above are always
	                // present.
	                if (AppContext.isBackOffice())
	                {
						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Rozbieznosc_z_dostawy_wewnetrznej"));
						 mI.setFont(Session.getMenuFont());
						 mI.setMnemonic('z');
						 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
						 mI.addActionListener(new EditDeliveryDiscrepancyCommentsAction(this));
					 	m2.add(mI);



						mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zwrot_do_dostawcy"));
						mI.setFont(Session.getMenuFont());
						mI.addActionListener(new EditSupplierReturnCommentsAction(this));
						m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Remanent"));
						 mI.setFont(Session.getMenuFont());
						 mI.setMnemonic('m');
						 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, ActionEvent.CTRL_MASK));
						 mI.addActionListener(new EditStocktakingCommentsAction(this));
					 	m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Strata"));
						 mI.setFont(Session.getMenuFont());
						 mI.setMnemonic('s');
						 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK));
						 mI.addActionListener(new EditLossCommentsAction(this));
					 	m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Dostawa_zewnetrzna"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditExternalDeliveryCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Dostawa_wewnetrzna"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditInternalDeliveryCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamowienie_zewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditExternalOrderCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamowienie_wewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditInternalOrderCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydanie_zewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditExternalReleaseCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydanie_wewnetrzne"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditInternalReleaseCommentsAction(this));
						 m2.add(mI);


						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Reklamacja"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditComplaintCommentsAction(this));
						 m2.add(mI);



						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Przesuniecie_towarow_przecenionych"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditDiscountedTransferCommentsAction(this));
						 m2.add( mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Otwarcie_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeOpeningCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zamkniecie_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeClosingCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wplata_do_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeDepositCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wyplata_z_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeWithdrawalCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydanie_z_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeReleaseCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Przyjecie_do_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeReceiptCommentsAction(this));
						 m2.add(mI);

						 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Rozliczenie_sejfu"));
						 mI.setFont(Session.getMenuFont());
						 mI.addActionListener(new EditSafeSettlementCommentsAction(this));
						 m2.add(mI);
					}


					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Numeracja_dokumentow"));
					mI.setMnemonic('u');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U, ActionEvent.ALT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new EditDocumentNumberingAction(this));
					m.add(mI);

					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_automatycznej_aktualizacji"));
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new ConfigureAutoUpdateAction(this));
					m.add(mI);
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_uslug_gastronomicznych"));
				    mI.setFont(Session.getMenuFont());
					mI.setMnemonic('G');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_G, ActionEvent.ALT_MASK));
					mI.addActionListener(new ConfigureGastronomyAction(this));
					m.add(mI);
					
						m.addSeparator();
						mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Wykonaj_pelna_synchronizacje_danych_pomiedzy_baza_zdalna_a_lokalna"));
						mI.setFont(Session.getMenuFont());
						mI.setMnemonic('W');
						mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.ALT_MASK));
						mI.addActionListener(new FullSynchronizationAction(this));
						// The full synchronization item is always added. When synchronization is
						// unavailable it is only greyed out, so the menu layout does not depend on
						// it.
						if( !AppContext.getDatabaseConfig().getSynchronization().isAvailable())
							mI.setEnabled( false);
						m.add(mI);

					m.addSeparator();
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('A');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, ActionEvent.ALT_MASK));
					mI.addActionListener(new EmergencyCashierLogoutAction(this));
					m.add(mI);
					
					m.addSeparator();
					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_reguly_rabatowe_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('R');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmRulesAction(this));
					// The CLM refresh items are always shown but disabled while there is no CLM
					// connection. The connection is checked once, when the menu is built.
					if (AppContext.getClmConnection()==null) 
                        mI.setEnabled(false);
 					m.add(mI);

					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_kody_wiadomosci_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('C');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmMessageCodesAction(this));
					if (AppContext.getClmConnection()==null)
						mI.setEnabled(false);
					m.add(mI);

					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_karty_rabatowe_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('K');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_K, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmCardsAction(this));
					if (AppContext.getClmConnection()==null) 
						mI.setEnabled(false);
					m.add(mI);
					
					mI = new JMenuItem( Messages2.getBundle().getString("TMainAppFrame.Odswiez_maksymalny_rabat_w_CLPS_z_CLM_Comarch"));
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('M');
					mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, ActionEvent.ALT_MASK));
					mI.addActionListener(new RefreshClmMaxDiscountAction(this));
				
                    if (AppContext.getClmConnection()==null) mI.setEnabled(false);
					m.add(mI);
					
					// import kodów doładowań prepaid
					PrepaidInfo info=AppContext.getPrepaidInfo();

					m.addSeparator();
					
					m2 = new JMenu("Doładowania pre-paid");
					m2.setFont(Session.getMenuFont());
					m2.setMnemonic('i');
					// Disabling the whole submenu keeps its entries out of reach, whatever their
					// own enabled state. Import has its own separate switch.
					m2.setEnabled( info.isEnabled());
					m.add(m2);
					
					
					mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Import_kodow_doladowan"));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new ImportPrepaidCodesAction(this));
					mI.setEnabled( info.isImportEnabled());
					m2.add(mI);
					
					// osobna pozycja dla każdego dostawcy doładowań
					String tab[] = info.getProviderNames();	
					JMenuItem mI2;
					// The separator is added only when at least one provider follows, so the
					// submenu never ends with a bare separator.
					if(tab.length != 0)	{
						m2.addSeparator();	
						}
					for(int i=0; i<tab.length; i++) {
						mI2 = new JMenuItem( tab[i]);
						mI2.setFont(Session.getMenuFont());
						// Each action receives the provider's position in tab, so its meaning
						// depends on the order getProviderNames returns.
						mI2.addActionListener(new PrepaidProviderAction(this, info, i));
						m2.add(mI2);
					}

			m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Raporty"));
			m.setFont(Session.getMenuFont());
			m.setMnemonic('R');
			menuBar.add(m);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Stany_ilosciowo_wartosciowe"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('i');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
				mI.addActionListener(new StockReportAction(this));
				m.add(mI);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Sprzedaz_towarow"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('S');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
				mI.addActionListener(new SalesReportAction(this));
				m.add(mI);

                mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Raport_godzinowy"));
                mI.setFont(Session.getMenuFont());
                mI.setMnemonic('S');
                mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_G, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
                mI.addActionListener(new HourlyReportAction(this));
                m.add(mI);

                mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykaz_zdarzen_monitoringu"));
                mI.setFont(Session.getMenuFont());
                mI.setMnemonic('n');
                mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
                mI.addActionListener(new MonitoringEventsAction(this));
                m.add(mI);

				// wykaz reguł systemu PC-Loyalty
				if (AppContext.isPcLoyaltyEnabled()) {
					mI = new JMenuItem("Wykaz reguł systemu PC-Loyalty");
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('l');
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
					mI.addActionListener(new PcLoyaltyRulesAction(this));
					m.add(mI);
				}
				
				// wykaz reguł systemu M/platform
			    if (AppContext.isMPlatformEnabled()) {
					mI = new JMenuItem("Wykaz reguł systemu M/platform");
					mI.setFont(Session.getMenuFont());
					mI.setMnemonic('l');
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
					mI.addActionListener(new MPlatformRulesAction(this));
					m.add(mI);
				 }				

				// Raport użycia promocji lojalnościowych w systemie PC-Loyalty
				if (AppContext.isPcLoyaltyEnabled()) {	
					mI = new JMenuItem("Raport użyć promocji PC-Loyalty");
					// CTRL_MASK 2 + SHIFT_MASK 1 = 3, which keeps this key separate from the
					// Ctrl+Alt variant of the same letter in the rule list above.
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
							ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new PcLoyaltyUsageReportAction(this));
					m.add(mI);
				}

				// Raport użycia promocji M/platform
				if (AppContext.isMPlatformEnabled()) {
					mI = new JMenuItem("Raport użyć promocji M/platform");
					mI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
							ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
					mI.setFont(Session.getMenuFont());
					mI.addActionListener(new MPlatformUsageReportAction(this));
					m.add(mI);
				}

			m=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Kontrola"));
			m.setFont(Session.getMenuFont());
			m.setMnemonic('K');
			menuBar.add(m);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Blokada_sesji"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('B');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, ActionEvent.ALT_MASK));
				mI.addActionListener(new LockSessionAction(this));
				m.add(mI);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zmiana_operatora"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('Z');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_L, ActionEvent.ALT_MASK));
				mI.addActionListener(new ChangeOperatorAction(this));
				m.add(mI);

				m.addSeparator();


				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Inwentaryzacja"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('I');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK));
				mI.addActionListener(new InventoryAction(this));
				m.add(mI);

                if (AppContext.isBackOffice())
                {
				 if( AppContext.isInventoryExportEnabled())
				 {
					 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Eksport_danych_na_inwentaryzator"));
					 mI.setFont(Session.getMenuFont());
					 mI.addActionListener(new InventoryExportAction(this));
					 m.add(mI);
				 }				 
                }			

                // The service submenu is built when PREMIUM_SINGLEDB is combined with document
                // export, or when active is set. Inside it, only the return-invoice repair and the
                // database cleanup items are unconditional.
                if( (AppContext.getDatabaseConfig().getMode()==DatabaseMode.PREMIUM_SINGLEDB && Session.getSettings().isDocumentExportEnabled()) || this.active)
                {
                    m2=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Operacje_serwisowe"));
                    m2.setFont(Session.getMenuFont());
                    m.add( m2);
                    
                    // Re-export repeats the outer test on its own, because the submenu can also
                    // exist purely because active is set.
                    if( AppContext.getDatabaseConfig().getMode()==DatabaseMode.PREMIUM_SINGLEDB && Session.getSettings().isDocumentExportEnabled())
                    {
                        mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Ponowny_eksport_dokumentow"));
                        mI.setFont(Session.getMenuFont());
                        mI.setMnemonic('E');
                        mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.ALT_MASK));
                        mI.addActionListener(new DocumentReexportAction(this));
                        m2.add( mI);
                    }
                    
                    if( this.active)
                    {
                        mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Naprawa_stanow"));
                        mI.setFont(Session.getMenuFont());
                        mI.addActionListener(new RepairStockAction(this));
                        m2.add( mI);
                    }

                    mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Naprawa_faktur_do_zwrotow"));
                    mI.setFont(Session.getMenuFont());
                    mI.addActionListener(new RepairReturnInvoicesAction(this));
                    m2.add(  mI);
                    
                    
                    if( this.active)
                    {
                        mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Ustaw_czas_ostatniego_importu"));
                        mI.setFont(Session.getMenuFont());
                        mI.addActionListener(new SetLastImportTimeAction(this));
                        m2.add( mI);
                    }

                    mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykonaj_czyszczenie_bazy_danych"));
                    mI.setFont(Session.getMenuFont());
                    mI.addActionListener(new DatabaseCleanupAction(this));
                    m2.add( mI);

                }
                else
                if( AppContext.isCleanupAvailable())
                {
                    m2=new JMenu(Messages2.getBundle().getString("TMainAppFrame.Operacje_serwisowe"));
                    m2.setFont(Session.getMenuFont());
                    m.add( m2);
                    
                    mI=new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wykonaj_czyszczenie_bazy_danych"));
                    mI.setFont(Session.getMenuFont());
                    mI.addActionListener(new DatabaseCleanupServiceAction(this));
                    m2.add( mI);
                }
                
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Faktura_do_paragonu"));
                 mI.setFont(Session.getMenuFont());
                 mI.setMnemonic('F');
				 mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.ALT_MASK));
                 mI.addActionListener(new ReceiptInvoiceAction(this));
                 m.add(mI);
                 
                 mI = new JMenuItem("Lista faktur do paragonu");
				 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new ReceiptInvoiceListAction(this));
                 m.add( mI);
                 
                 mI = new JMenuItem("Lista faktur VAT");
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new VatInvoiceListAction(this));
                 m.add( mI);
                 
                 
                 mI = new JMenuItem("Lista zwrotów do paragonów");
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new ReceiptReturnListAction(this));
                 m.add( mI);

                 mI = new JMenuItem("Lista wpłat i wypłat");
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new CashOperationListAction(this));
                 m.add( mI);
                 
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydruk_zaleglych_pokwitowan_kart_platniczych"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new PendingCardReceiptsPrintAction(this));
                 m.add( mI);

                 // The submenu is filled first and attached afterwards. Its position in the menu
                 // is decided by when m.add is called, so it lands after the pending card-receipt
                 // printout item.
                 m2 = new JMenu(Messages2.getBundle().getString("TMainAppFrame.Drukuj_szablony_wydrukow"));
                 m2.setFont(Session.getMenuFont());
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydruki_graficzne"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new GraphicTemplatesPrintAction(this));
                 m2.add( mI);
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Wydruki_tekstowe"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new TextTemplatesPrintAction(this));
                 m2.add( mI);
                 
                 m.add( m2);                 
                 
                 mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Test_czytnika_kart_magnetycznych_MSR"));
                 mI.setFont(Session.getMenuFont());
                 mI.addActionListener(new MsrTestAction(this));
                 m.add( mI);

				 m.addSeparator();

                mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Informacja_o_programie"));
                mI.setFont(Session.getMenuFont());
                mI.addActionListener(new AboutAction(this));

                m.add( mI);

				mI = new JMenuItem(Messages2.getBundle().getString("TMainAppFrame.Zakoncz"));
				mI.setFont(Session.getMenuFont());
				mI.setMnemonic('Z');
				mI.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, ActionEvent.ALT_MASK));
				mI.addActionListener(new ExitAction(this));
				m.add(mI);

        // The menu bar is handed over only when the cashier has neither the CASHIER nor the
        // SUPERVISOR right. In every other case the bar built above is dropped, along with all of
        // its accelerators and the exit item.
        if (!cashier.getRights().has(Permissions.CASHIER) && !cashier.getRights().has(Permissions.SUPERVISOR))
        {
        	recs.setMenu(menuBar);
        }
        {
        	// dolaczamy role i nazwe kasjera
            String s=AppContext.getFrameTitle();

			// Role suffixes are appended in a fixed order (cashier, manager, service, supervisor),
			// and one user can collect several of them. The cashier's name always comes last. For
			// example, a user holding MANAGER and SERVICE gets the frame title, then the manager
			// suffix, then the service suffix, then the name.
			if (cashier.getRights().has(Permissions.CASHIER)) s+=Messages2.getBundle().getString("TMainAppFrame.kasjer");
			if (cashier.getRights().has(Permissions.MANAGER)) s+=Messages2.getBundle().getString("TMainAppFrame.kierownik");
			if (cashier.getRights().has(Permissions.SERVICE)) s+=Messages2.getBundle().getString("TMainAppFrame.serwis");
			if (cashier.getRights().has(Permissions.SUPERVISOR)) s+=Messages2.getBundle().getString("TMainAppFrame.nadzor");
			recs.setCaption(s+cashier.getName());
        }

		// The panel is switched inactive before the receipt source receives it, so it starts
		// hidden or idle whatever its earlier state was.
		secondaryPanel.setActive( false);
		recs.setSecondaryPanel(secondaryPanel);
		
			
        // The dispenser dialog is created only for an active or otherwise non-INACTIVE petrol
        // module. Otherwise currentDialog stays null.
        if ( AppContext.getPetrolModule().getState()!=ModuleState.INACTIVE) {
        
			// stworzenie formatki do wybierania dystrybutorów
		    TerminalContext  moduleContext = RecordListFactory.getContext( AppContext.getSettingsStore(), "PetrolService");
		    // The POS number is passed as text, so the factory sees it in its decimal string form.
		    currentDialog  = PanelSourceFactory.create( AppContext.getPetrolModule(), this,AppContext.getDeviceManager(), moduleContext,Session.getSettings().getPetrolParameters(), String.valueOf( AppContext.getDatabaseConfig().getPosNumber()));

		    // The key defaults to false, so the dispenser panel is shown unless the setting is
		    // explicitly true. The dialog is still created, and kept in currentDialog, even when
		    // its panel is hidden.
		    if ( ! moduleContext.getBoolean( "HideDispensersFrame", false))
		        recs.addDispensersPanel( currentDialog.getComponent());
        }

		getReceiptListEvents().addListener(new ReceiptListRefreshListener(this));

		// Runs last, after every menu, panel and listener is in place, so the initial enabled
		// state is applied to a fully built frame.
		setEnabledState( AppContext.isEnabledOnStart());		
	}

}
