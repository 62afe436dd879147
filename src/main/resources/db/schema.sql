-- Tables of the POS database in their plainest form, for H2 in MODE=MSSQLServer (a real SQL Server
-- database already has them). Run at connect time through the URL's INIT=RUNSCRIPT FROM
-- 'classpath:db/schema.sql', so every statement may run again on an existing database.

-- BEGIN products
-- Products, stock, shops, prices and settings (TowarRepository and its helpers).
CREATE TABLE IF NOT EXISTS Towar (
    TowId INT IDENTITY(1,1) PRIMARY KEY,
    AsId INT,
    JMId INT,
    KatId INT,
    Producent INT,
    ArtId INT,
    Nazwa VARCHAR(100),
    Skrot VARCHAR(40),
    Kod VARCHAR(20),
    TypTowaru INT,
    Indeks1 VARCHAR(40),
    Indeks2 VARCHAR(40),
    Opis1 VARCHAR(100),
    Opis2 VARCHAR(100),
    Opis3 VARCHAR(100),
    Opis4 VARCHAR(100),
    TermWazn INT,
    Marza DECIMAL(19,4),
    HurtRabat DECIMAL(19,4),
    NocNarzut DECIMAL(19,4),
    OpcjaMarzy INT,
    OpcjaRabatu INT,
    OpcjaNarzutu INT,
    CenaEw DECIMAL(19,4),
    CenaDet DECIMAL(19,4),
    CenaHurt DECIMAL(19,4),
    CenaNoc DECIMAL(19,4),
    CenaDod DECIMAL(19,4),
    CenaOtwarta INT,
    PoziomCen INT,
    PrefPLU INT,
    Stawka INT,
    IleWZgrzewce DECIMAL(19,4),
    IleWCalosci DECIMAL(19,4),
    KodZgrzewki VARCHAR(20),
    Aktywny INT,
    Waga INT,
    Szerokosc INT,
    Wysokosc INT,
    Glebokosc INT,
    CKU VARCHAR(20),
    BlokDostawcow INT,
    BlokCenyZak INT,
    BlokCenSp INT,
    BlokZmian INT,
    Rezerwa1 VARCHAR(100),
    Rezerwa2 VARCHAR(100),
    CentrTowId INT,
    Zmiana DATETIME,
    Akcyzowy INT,
    SledzPartii INT,
    MaxCenaZak DECIMAL(19,4),
    PrzeliczJM VARCHAR(40),
    NrDrukarki INT,
    Cena5 DECIMAL(19,4),
    Cena6 DECIMAL(19,4),
    ProgPromocji DECIMAL(19,4),
    ZmianaIstotna DATETIME,
    ObslugaPartii INT
);

-- Extra codes (barcodes) of a product; TypKodu marks the code of an outside system (ChannelType).
CREATE TABLE IF NOT EXISTS KodDod (
    KodDodId INT IDENTITY(1,1) PRIMARY KEY,
    TowId INT NOT NULL,
    Kolejnosc INT,
    Skrot VARCHAR(40),
    Kod VARCHAR(20),
    PoziomCen INT,
    PrefPLU INT,
    IleWKodzie DECIMAL(19,4),
    TypKodu INT
);

-- Parameter values: those defined per parameter, and those given to products.
CREATE TABLE IF NOT EXISTS ParWartosc (
    ParId INT NOT NULL,
    Wartosc INT NOT NULL
);

CREATE TABLE IF NOT EXISTS TowWartosc (
    TowId INT NOT NULL,
    ParId INT NOT NULL,
    Wartosc INT NOT NULL
);

-- Assortment groups and the registers each group is assigned to.
CREATE TABLE IF NOT EXISTS Asort (
    AsId INT PRIMARY KEY,
    Nazwa VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS Przydzial (
    KasaId INT NOT NULL,
    AsId INT NOT NULL
);

-- Packaging (deposit) linked to a product.
CREATE TABLE IF NOT EXISTS Powiazanie (
    TowId INT NOT NULL,
    OpakId INT,
    Tandem INT,
    IleWOpak DECIMAL(19,4)
);

-- Warehouses and the stock of each product in each of them.
CREATE TABLE IF NOT EXISTS Magazyn (
    MagId INT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS Istw (
    TowId INT NOT NULL,
    MagId INT NOT NULL,
    StanMag DECIMAL(19,4),
    BlokadaMag DECIMAL(19,4),
    CenaMag DECIMAL(19,4),
    StanMin DECIMAL(19,4),
    StanMax DECIMAL(19,4),
    PRIMARY KEY (TowId, MagId)
);

-- Shops: a shop is a contractor (SklepId = KontrId) selling from one warehouse.
CREATE TABLE IF NOT EXISTS Kontrahent (
    KontrId INT PRIMARY KEY,
    Aktywny INT
);

CREATE TABLE IF NOT EXISTS Sklep (
    SklepId INT PRIMARY KEY,
    MagId INT
);

-- Prices of a product in one shop.
CREATE TABLE IF NOT EXISTS SklepFlagi (
    TowId INT NOT NULL,
    SklepId INT NOT NULL,
    NarzCenaDet DECIMAL(19,4),
    NarzCenaHurt DECIMAL(19,4),
    NarzCenaNoc DECIMAL(19,4),
    NarzCenaDod DECIMAL(19,4),
    NarzCenaOtwarta INT,
    Zmiana DATETIME
);

-- VAT rate and prices of a product in one country.
CREATE TABLE IF NOT EXISTS TowKraj (
    TowId INT NOT NULL,
    KrajId INT NOT NULL,
    Stawka INT,
    CenaZak DECIMAL(19,4),
    CenaDet DECIMAL(19,4),
    CenaHurt DECIMAL(19,4),
    CenaDod DECIMAL(19,4),
    CenaNoc DECIMAL(19,4),
    Zmiana DATETIME
);

-- Catering sets: the components of a set product and the products to choose from in each.
CREATE TABLE IF NOT EXISTS SkladnikWzorca (
    SkWzId INT IDENTITY(1,1) PRIMARY KEY,
    TowIdWzorca INT NOT NULL,
    Nazwa VARCHAR(100),
    Kolejnosc INT,
    Ilosc DECIMAL(19,4),
    Cena DECIMAL(19,4),
    Obowiazkowy INT,
    Aktywny INT,
    Zmiana DATETIME,
    WyborWielu INT,
    CzyDodatek INT,
    RozneCeny INT
);

CREATE TABLE IF NOT EXISTS TowarSkladnika (
    SkWzId INT NOT NULL,
    Kolejnosc INT,
    TowId INT NOT NULL,
    Domyslny INT,
    Cena DECIMAL(19,4),
    Ilosc DECIMAL(19,4),
    CenaZKartyTow INT
);

-- Settings: one value per key in a section (ConfigStore, SystemSettings).
CREATE TABLE IF NOT EXISTS Konfig (
    Sekcja VARCHAR(40) NOT NULL,
    Klucz VARCHAR(100) NOT NULL,
    Wartosc VARCHAR(255),
    PRIMARY KEY (Sekcja, Klucz)
);
-- END products

-- BEGIN pospremium
-- END pospremium

-- BEGIN receipts
-- END receipts

-- BEGIN lines
-- Lines of stock documents (DocumentLine), one row per line number (Kolejnosc) of a document.
CREATE TABLE IF NOT EXISTS PozDok (
    DokId INT NOT NULL,
    Kolejnosc INT NOT NULL,
    TowId INT NOT NULL,
    NrPozycji INT,
    TypPoz INT,
    IloscPlus DECIMAL(19,4),
    IloscMinus DECIMAL(19,4),
    PoziomCen INT,
    Metoda INT,
    CenaDomyslna DECIMAL(19,4),
    CenaPrzedRab DECIMAL(19,4),
    RabatProc DECIMAL(19,4),
    CenaPoRab DECIMAL(19,4),
    Wartosc DECIMAL(19,4),
    CenaDet DECIMAL(19,4),
    CenaMag DECIMAL(19,4),
    Stawka INT,
    TypTowaru INT,
    IleWZgrzewce DECIMAL(19,4),
    StawkaDod INT,
    Netto DECIMAL(19,4),
    Podatek DECIMAL(19,4),
    PRIMARY KEY (DokId, Kolejnosc)
);

-- Texts of a document line by meaning (Znaczenie): 1 the line's own barcode, 37 its own name.
CREATE TABLE IF NOT EXISTS TekstPoz (
    DokId INT NOT NULL,
    Kolejnosc INT NOT NULL,
    Znaczenie INT NOT NULL,
    Tekst VARCHAR(255),
    PRIMARY KEY (DokId, Kolejnosc, Znaczenie)
);

-- Units of measure of the goods cards.
CREATE TABLE IF NOT EXISTS Jm (
    JmId INT NOT NULL PRIMARY KEY,
    Nazwa VARCHAR(20) NOT NULL
);

-- Lines of receipts (ParagonLine).
CREATE TABLE IF NOT EXISTS PozPar (
    ParId INT NOT NULL,
    Kolejnosc INT NOT NULL,
    TowId INT NOT NULL,
    TypPozPar INT NOT NULL,
    Stawka INT,
    Ilosc DECIMAL(19,4),
    RabatKwot DECIMAL(19,4),
    WartoscBrutto DECIMAL(19,4),
    PRIMARY KEY (ParId, Kolejnosc)
);

-- Lines of goods issues (WzLine).
CREATE TABLE IF NOT EXISTS PozWz (
    WzId INT NOT NULL,
    Kolejnosc INT NOT NULL,
    TowId INT,
    IloscPlus DECIMAL(19,4),
    IloscMinus DECIMAL(19,4),
    PRIMARY KEY (WzId, Kolejnosc)
);
-- END lines
