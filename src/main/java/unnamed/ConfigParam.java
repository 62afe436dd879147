/*
 * Declares a fixed set of configuration keys as enum constants, grouped under the section
 * comments. The enum holds no values, types or defaults of its own, so each constant is only an
 * identifier. Java gives every constant a name() equal to its exact spelling and an ordinal()
 * equal to its position in the declaration. Counting starts at 0 for pcmparCenySprzedazyBrutto and
 * runs through to pcmparSerial at the end.
 */
package unnamed;

/**
 * Each constant is a singleton, so constants can be compared with == and used as switch labels.
 * valueOf(String) accepts only an exact, case-sensitive constant name. It throws
 * IllegalArgumentException for any other string and NullPointerException for null.
 */
public enum ConfigParam
{

    //
    // Parametry konfiguracyjne serwera
    //
	
    pcmparCenySprzedazyBrutto,
    /**
     * Ordinals follow declaration order: pcmparCenySprzedazyBrutto is 0, this constant is 1 and
     * pcmparDomyslnieCenaOtwarta below is 4. Inserting a constant above any of them shifts every
     * later ordinal by one, which changes the result of anything that relies on ordinal() or on
     * the order of values().
     */
    pcmparRachunekMarzy,
    pcmparRachunekRabatuHurtowego,
    pcmparRachunekNarzutuNocnego,
    pcmparDomyslnieCenaOtwarta,

    /**
     * Blank lines and section comments mean nothing to the compiler, so pcmparMinKodKreskowy
     * directly follows pcmparDomyslnieCenaOtwarta in values() and has ordinal 5.
     */
    pcmparMinKodKreskowy,
    pcmparMaxKodKreskowy,
    pcmparLiteryWKodzieKreskowym,
    pcmparKodyZaczynajaceSieOdZera,
    pcmparJakTworzycKodWlasny,
    pcmparWykorzystanieZwolnionychKodow,
    pcmparPrefixKoduWlasnego,
    pcmparPierwszyKodWlasny,
    pcmparSprawdzacSumeKoduEAN,
    pcmparSprawdzacSumeKoduUPCA,

    /**
     * name() and the inherited toString() return the identifier exactly as written, for example
     * "pcmparAutomatyczneWazone". Renaming a constant therefore changes every string produced from
     * it, and valueOf no longer finds the old spelling.
     */
    pcmparAutomatyczneWazone,
    pcmparTworzycWlasneWazone,
    pcmparKodyWazoneBezPrefiksu,
    pcmparKodyKrotkieDoWazonych,
    pcmparMinKodKrotkiDoWazonego,
    pcmparMaxKodKrotkiDoWazonego,


    pcmparWymuszanieCenyZak,
    pcmparWymuszanieMarzy,
    pcmparZamrozonaPrzecenaZKarty,
    pcmparPrzecenyZHarmZmianCen,

    pcmparDomyslnaStawka,
    pcmparDomyslnyMagazyn,
    pcmparDomyslnyAsortyment,
    pcmparDomyslnaJM,
    pcmparJMWazone,

    pcmparBlokadaSkrotu,
    pcmparBlokadaStawki,

    pcmparAutomatycznePLU,
    pcmparOffsetPLU,

    pcmparWysylacKodyZgrzewek,
    pcmparWysylacInneKodyDod,
    pcmparDniHistoriiDostaw,
    pcmparDaneLogistyczne,
    pcmparSprawdzacUnikalnoscNIP,
    pcmparSprawdzacUnikalnoscKartyStalegoKlienta,

    pcmparIndeks1Centralny,

    pcmparWysNaKasyNowyTowar,
    pcmparWysNaKasyReplTowCentr,
    pcmparWysNaKasyTowarPrzyjety,

    pcmparKomplety,
    pcmparBazaPomijaZnakiPrzySortowaniu,
    pcmparPrzydzialUzytkownikowDoMagazynow,

    pcmparUlamkoweStawkiVat,

    pcmparZachowujTypyKthNaWykazach,


    pcmparZachowujTypyTowNaWykazach,

    pcmparRolaUzytkownika1,
    pcmparRolaUzytkownika2,
    pcmparRolaUzytkownika3,
    pcmparRolaUzytkownika4,
    pcmparArtykuly,
    pcmparOkresObslugiHZC,
    pcmparPrzydzialKategoriiDoAsortymentow,
    pcmparZnacznikZmianyAsortymentow,
    pcmparSzukanieKontrahentaPoNrNIPNaNowyDok,


    //
    // Opcje modułu zakupy
    //

    pcmparKontrolaPoprawnosciNIP,

    /**
     * Each identifier may appear only once in the enum, and a duplicate does not compile.
     * Similarly named keys in different groups, such as pcmparZakupyOstatniaCena here and
     * pcmparSprzedazOstatniaCena in the sales group, are separate constants with separate
     * ordinals.
     */
    pcmparZakupyKwotyPrzedRabatem,
    pcmparZakupyWprowadzaniePrzezWartosc,
    pcmparZakupyKwotyBrutto,
    pcmparZakupyVatDetalicznyOdWartosci,
    pcmparZakupyVatDetalicznyOdBrutto,
    pcmparZakupyWyswietlanieMarzy,
    pcmparZakupyWielokrotnieTenSamTowar,
    pcmparZakupyOpakowaniaModyfikujaDoZaplaty,
    pcmparZakupyLuzneFaktury,
    pcmparZakupyWidelkiCenyZak,
    pcmparZakupyOstatniaCena,
    pcmparZakupyAktualizacjaCenZakupu,
    pcmparZakupyAktualizacjaCenSprzedazy,
    pcmparZakupyAutomatycznePrzeceny,
    pcmparZakupyTypDokPrzeceny,
    pcmparZakupyEdycjaIloscWZgrzewceNaPozycji,
    pcmparZakupyEdycjaMarzy,
    pcmparNowaPZMPPropozycjaPrzeceny,
    pcmparPoprawaPZMPPropozycjaPrzeceny,
    pcmparPrzecenyZDostawIloscAktualna,
    pcmparPrzecenyAktualizacjaCenSprzedazy,
    pcmparPrzecenyWielokrotnieTenSamTowar,
    pcmparPrzecenyTylkoStanyDodatnie,
    pcmparPrzecenyVatOdWartosci,
    pcmparPrzecenyPodatekOdBrutto,
    pcmparAktualizacjaCenyHurtowej,
    pcmparAktualizacjaCenyNocnej,
    pcmparZakupyCenySpZEDI,
    pcmparZakupyZmianaCenyZakZEDI,
    pcmparZakupyAutomatEDI,
    pcmparEtykietaGdyNowyTowar,
    pcmparEtykietaGdyZmianaCeny,
    pcmparZamowieniaEdycjaCeny,
    pcmparBlokadaWielkosciZDostawyNaRozbieznosci,
    pcmparBlokadaDostawcowNaDostawach,
    pcmparBlokadaDostawcowNaZamowieniach,
    pcmparBlokadaCenyZakupuNaDostawach,

    pcmparZakupyPodatekVatRR,

    pcmparZwDostModyfikujeCeneMag,
    pcmparRozbDostModyfikujeCeneMag,
    pcmparWymianaTowModyfikujeCeneMag,
    pcmparObrOpakModyfikujeCeneMag,

    pcmparKorDostAnalizaJuzWpisanych,
    pcmparCenaDetNaZwIRozbZDostawy,

    pcmparZakupyAnalizaKontraktow,
    pcmparPropozycjaRozpakowaniaKartonow,

    pcmparZakupyKontrolaCzynnyPodatnikNonUE,
    pcmparZakupyKontrolaCzynnyPodatnikUE,
    pcmparZakupyKontrolaCzynnyPodatnikVat,

    //
    // Opcje modułu sprzedaż
    //

    pcmparSprzedazPodatekOdBrutto,
    pcmparSprzedazWZBezPytania,
    pcmparSprzedazAutoObrOpak,
    pcmparSprzedazDaneWartoscioweNaWZ,
    pcmparSprzedazWielokrotnieTenSamTowar,
    pcmparSprzedazZbijacPozycjeNaFakturze,
    pcmparSprzedazZbijacPozycjeParagonu,
    pcmparSprzedazPrzyBrakuTowaru,
    pcmparSprzedazWCenieZakupu,

    pcmparZwParTylkoInfo,
    pcmparSprzedazPrzekroczenieKredytu,
    pcmparSprzedazPrzekroczenieTerminu,
    pcmparSprzedazDoliczacDoKredytuLuzneWZki,
    pcmparSprzedazDoliczacDoKredytuLuzneProFormy,

    pcmparSprzedazOstatniaCena,
    pcmparSprzedazRabatProducenta,
    pcmparSprzedazRabatTowaru,
    pcmparSprzedazStalaCena,
    pcmparSprzedazRabatZaGotowke,

    pcmparSprzedazSpOpakNaFaktKli,
    pcmparSprzedazSpOpakNaZwPar,

    pcmparSprzedazOknoImportParagonu,
    pcmparSprzedazUbytki,
    pcmparSprzedazPojemniki,
    pcmparSprzedazWyborTary,
    pcmparSprzedazSzybka,
    pcmparSprzedazProFormaBlokujeStany,

    pcmparZbijanieSpDetJak,
    pcmparZbijanieSpDetOdDaty,
    pcmparZbijanieSpDetDoMagazynu,
    pcmparZbijanieSpDetReplikacja,

    pcmparSprzedazRozneCenyNaSklepy,
    pcmparSprzedazBuforowacCenyNaSklepy,

    pcmparSprzedazRolaKasjera1,
    pcmparSprzedazRolaKasjera2,
    pcmparSprzedazRolaKasjera3,
    pcmparSprzedazRolaKasjera4,

    pcmparSprzedazPrzydzialKasjerowDoKas,

    pcmparSprzedazRozliczacMinutPrzedZmKas,
    pcmparSprzedazRozliczacMinutPoZmKas,
    pcmparSprzedazRozliczacAutomatycznieZmKas,

    pcmparSprzedazRozbicieNaBony,
    pcmparSprzedazRozbicieNaKarty,

    pcmparSprzedazPrzelicznik,
    pcmparSprzedazRabatTylkoDlaCenyOtwartej,

    pcmparSprzedazCzasNaReklamacje,

    pcmparSprzedazLuzneFakturyKorygujace,

    pcmparSprzedazFaktDoParZmianaVat2014,

    pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty,

    pcmparSprzedazOgraniczListeStatusuZamO,

    pcmparSprzedazMoznaPlacicZaDokMagazynowe,

    pcmparSprzedazKontrolaCzynnyPodatnikNonUE,
    pcmparSprzedazKontrolaCzynnyPodatnikUE,
    pcmparSprzedazKontrolaCzynnyPodatnikVat,

    //
    // Opcje modułu drukarki fiskalnej
    //

    pcmparDrukFiskOnline,
    pcmparDrukFiskSzybkaSprzedaz,
    pcmparDrukFiskZapisZamykaParagon,
    pcmparDrukFiskWymusKwoteZaplaty,
    pcmparDrukFiskRabatNaOpak,
    pcmparDrukFiskPrzydzialAsortymentow,
	
	


    /**
     * Java only requires that an identifier not start with a digit. The digits and letters after
     * Karty are part of each constant's spelling and appear unchanged in name().
     */
    pcmparDrukFiskKarty99kkkkkkymmrx,
    pcmparDrukFiskKarty993kkkkkkkkrx,
    pcmparDrukFiskKarty99ppkkkkkkkrx,
    pcmparDrukFiskKarty99kkkkkkkkkrx,
    pcmparDrukFiskKarty2011ymmkkkkrx,


    pcmparDrukFiskSiecNaKarcie1,
    pcmparDrukFiskSiecNaKarcie2,
    pcmparDrukFiskSprawdzacSumeKarty,
    pcmparDrukFiskSkanKartyWszedzie,
    pcmparDrukFiskKartyDowolne,
    pcmparDrukFiskWdPar,
    pcmparDrukFiskWdParDowolnie,
	
    pcmparDrukFiskWydrukSys,
    pcmparDrukFiskDwaParagony,
    pcmparDrukFiskDodFPlat,

	
    pcmparDrukFiskCzeki,
    pcmparDrukFiskKarty,
    pcmparDrukFiskBony,
    pcmparDrukFiskWaluta,
    pcmparDrukFiskGotowka,

    pcmparDrukFiskResztaDodFPlat,
    pcmparDrukFiskResztaCzeki,
    pcmparDrukFiskResztaKarty,
    pcmparDrukFiskResztaBony,
    pcmparDrukFiskPrzelicznik,
    pcmparDrukFiskZmianaMagazynu,
    pcmparDrukFiskRabatZKartyOsobno,
    pcmparDrukFiskPoziomCen,
    //
    // Dane firmy
    //

    pcmparFirmaNazwa1,
    pcmparFirmaNazwa2,
    pcmparFirmaUlica,
    pcmparFirmaKod,
    pcmparFirmaMiasto,
    pcmparFirmaEMail,
    pcmparFirmaTelefon,
    pcmparFirmaFax,
    pcmparFirmaBank,
    pcmparFirmaKonto,
    pcmparFirmaNIP,

    pcmparFirmaNrSklepu,
    pcmparFirmaNrSeryjnyCentrali,
    pcmparFirmaCentralaDlaMinimarketa,
    pcmparNaliczaniePktLojWCentrali,
    pcmparNumerRejestrowyBDO,

    //
    // Opcje modułu Replikacja
    //

    pcmparReplikacjaKodowWlasnychEAN13,
    pcmparReplikacjaKodowWlasnychEAN8,
    pcmparReplikacjaKodowKrotkich,
    pcmparReplikacjaKodowWazonych,
    pcmparNarzucacCeneZakZKartyTowaru,
    pcmparNarzucacCeneMagZKartyTowaru,
    pcmparNarzucacCenySpZKartyTowaru,


    pcmparPrefixCKU,
    pcmparZakladanieCKUNaDokDostawy,


    pcmparReplikacjaAsortymentowDoCentrali,
    pcmparReplikacjaAsortymentowNaSklepy,
    pcmparPrzecenyNaSklepach,
    pcmparDokumentySklepoweDoMagazynow,

	pcmparAktualizacjaStanowMagWgSklepow,

    pcmparReplikacjaParagonow,

    pcmparOstDostawaWOknieFlag,

    pcmparPowiazaniaKthWReplu,
    pcmparPowiazaniaKthZJednym,
    pcmparBlokadaReplikacjiKth,

    pcmparPowiazaniaTowWReplu,
    pcmparPowiazaniaTowZJednym,
    pcmparPowiazaniaTowPoIndeks1,
    pcmparPowiazaniaTowPoNazwie,
    pcmparPowiazaniaTowUzupelniacKodyDod,

    pcmparKonsolaPorownTowNaSklStanZIstw,
    pcmparKonsolaZamRapSprzedIloscDni,
	pcmparRabatyLojalnoscioweWCentrali,
    pcmparRaportyWKarcieTowaruWgSklepow,
    pcmparUsuwanieTowaruZCKUZeStanemWSklepach,
    pcmparReplikacjaStanowMinMaxNaSklepy,
    pcmparCentralaTowaryBezCKU,
    pcmparReplikacjaWzorcowReceptur,
    pcmparReplikacjaKursowWalut,
    pcmparCenyZakDlaSklepowFranszyzowych,
    pcmparReplikacjaSzabMenDoWlasnych,
    pcmparReplikacjaSzabMenDoFranszyzowych,

    pcmparReplikacjaTransakcjiStalychKlientow,
    pcmparReplikacjaRegulPunktowych,
    pcmparSumowaniePunktowWCentrali,
    //
    // Opcje modułu EDI
    //

    pcmparAutoNowaPozycja,
    pcmparPomijacRozliczenieFakturyPrzyZapisie,
    pcmparAutomatyczneKPKWJesliGotowka,
    pcmparEksportEDINowegoDokumentu,
    pcmparImportEDINaNiepustyDokument,
    pcmparEDIDomyslnieFiltrowacPoTypieDok,
    pcmparEDIPominOknoGdyOK,
    pcmparAutoEDINarzucacTyp,
    pcmparEDIMagazynZPliku,
    pcmparEDIDataZPliku,
    pcmparEDIDotyczyDokZPliku,
    pcmparEksportKodowDodNaKasy,

    //
    // Moduł magazyn
    //

    pcmparPomijacOknoKodTowaru,
    pcmparPodsumowanieIlosciNaDokumentach,
    pcmparJMSumowana,
    pcmparProdukcjaZRecepturyJMId,
    pcmparRecepturaAutoCenaEw,
    pcmparOstrzegacGdyDokumentStarszyNizDni,
    pcmparPodsumowanieKwotWListachDok,

    pcmparPoziomCenNaMWZak,
    pcmparPoziomCenNaRecepturze,
    pcmparPoziomCenNaStracie,
    pcmparCenaZDostawyPrzyRozchodzieWCenachZak,
    pcmparRemAktualizacjaCenDet,
    pcmparZaokraglacCenyMagPrzySumowaniu,

    // Kasa fiskalna

    pcmparZbiorczeRozliczenia,
    pcmparWewnetrznePrzelicznik,
	
    pcmparOtwarcieZmianyKasjeraNaZapleczu,
    pcmparKwotyOtwarciaZmianyKasjera,

    pcmparOdbioryCzescioweWRozliczeniuZmiany,
    pcmparOdbioryCzescioweTylkoDlaPcPos7,
    pcmparOdbiorCzesciowyZZasileniem,
    pcmparEdycjaCenyMagNaNowymMWZak,
    pcmparRegulyRabatowe,
    pcmparCenaFifoWCenieMag,
    pcmparCenaEwWCenieMag,

    pcmparDataRejestruNaFakturach,
    pcmparDowartosciowanieDostawWCentrali,
    pcmparPodatekNaRemanencieOdWartosci,

    pcmparDodatkowyKomentarzNaDokumentach,
    pcmparStrataWielokrotnieTenSamTowar,

    pcmparPrzeliczacVatWStawkach,
    pcmparJakieDokMagDostawcyWRozliczeniach,
    pcmparKierowcaINrRejestracyjny,

    pcmparWyborInwentaryzatora,
	
    pcmparMetodaImportuZKolektora,
	
    pcmparCentralnaObslugaReklamacji,
    pcmparMaxRozmiarZdjeciaReklamacji,
	
    pcmparTekstyDodatkowe,
	
    pcmparPoziomCenNaZwOdbZak,
    pcmparDataZmianyStawekVAT,
	
    pcmparZSKTylkoSprawdzarki,
    pcmparZSKZachowacZakonczonychDobrze,
    pcmparZSKZachowacZakonczonychZle,
    pcmparZSKNowyUtargZastepujeStary,
    pcmparZSKLiczbaKasPos7Offline,
    pcmparZSKRecepturyPrzyImporcie,
	
    pcmparKoniecOkresuZamknietego,
    pcmparKoniecOkresuZamknietegoNaSklepach,
    pcmparNarzucacOkresZamknietyNaSklepy,
    pcmparRemanentDomyslnieCalosciowy,
	
    pcmparDomyslnaDataWaznosciKartyKontr,
    pcmparKilkaKontUJednegoStalegoKlienta,
    pcmparDrukFirmaNumerRejestrowyBDO,
	
    pcmparDostawyWDrodze,
	
	pcmparNarzucacJmNaSklepy,
	
    /**
     * These two constants begin with pclpar rather than pcmpar. The enum treats the prefix as
     * plain spelling and places them in the same ordinal sequence as every other constant.
     */
    pclparResourcesUrl,
    pclparParametryCykl,

    /**
     * Underscores are part of these identifiers, so name() yields, for example,
     * "pcmparImportKontr_CEIDG_Token", and valueOf needs the underscores too.
     */
    pcmparImportKontr_CEIDG_Token,
    pcmparImportKontr_GUS_KluczUzytk,

    //
    // Parametry konfiguracyjne aktualizacji
    //

    mplatformPierwszyStart,
    mplatformIdCrm,
    mplatformIdDomyslnyNumerKasy,
    mplatformLastUpdate,
    mplatformLastErrorMsg,
    mplatformTransmissionDelaySec,

    mplatformPcmPlatform_Version,

    //
    // Parametry działania systemu bezpieczeństwa
    //

	pcmparPasswordCaseSensitive,
	pcmparPasswordStrongPassword,
	pcmparPasswordGlobalOverride,

	/**
	 * The trailing comma after the last constant is legal. Because the enum declares no fields,
	 * constructors or methods, it needs no semicolon, but adding any such member requires a
	 * semicolon after this constant. New constants appended here leave every existing ordinal
	 * unchanged.
	 */
	pcmparSerial,
}
