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
-- Premium database exchange (package pospremium, pos72db ChangeSetStore and CategoryRepository).
-- LastChange and LastSync are moments in milliseconds since 1970.

-- Up to which change a database has taken in the rows of an entity (ChangeSetStore).
CREATE TABLE IF NOT EXISTS SyncMarker (
    EntityName VARCHAR(100) NOT NULL PRIMARY KEY,
    LastSync BIGINT NOT NULL
);

-- Barcode formats and categories, copied between the local and the premium database with their ids.
CREATE TABLE IF NOT EXISTS BarcodeFormat (
    BarcodeFormatId INT NOT NULL PRIMARY KEY,
    Name VARCHAR(100),
    Prefix VARCHAR(10),
    NumberLength INT,
    PluGroupIdentifier INT,
    PriceVerifier INT,
    WeighedInterpretation INT,
    WeighedPrecision INT,
    IsReadOnly INT DEFAULT 0,
    IsDeleted INT DEFAULT 0,
    LastChange BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS Category (
    CategoryId INT NOT NULL PRIMARY KEY,
    Name VARCHAR(100),
    IsDeleted INT DEFAULT 0,
    LastChange BIGINT NOT NULL
);

-- Dictionaries other areas may define too: only the columns read here are added.
CREATE TABLE IF NOT EXISTS Product (ProductId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE Product ADD COLUMN IF NOT EXISTS ExternalId VARCHAR(50);
-- END pospremium

-- BEGIN receipts
-- Documents (Receipt and its child tables), lots, counters and the dictionaries ReceiptDao,
-- its mappers and the pos72db services read. Amounts are DECIMAL(19,4); flags are INT.
CREATE TABLE IF NOT EXISTS Receipt (
    PosId INT NOT NULL,
    ReceiptId INT IDENTITY(1,1) PRIMARY KEY,
    isActive INT DEFAULT 1,
    Type INT,
    IsPending INT DEFAULT 0,
    PendingOwner VARCHAR(50),
    CustomerId INT,
    TaxPayerId INT,
    OperatorId INT,
    ShiftId INT,
    ExternalId VARCHAR(50),
    DocumentSource INT DEFAULT 0,
    ExtType INT,
    DocCounter INT,
    DocNr VARCHAR(60),
    OperationDate DATETIME,
    TotalBrutto DECIMAL(19,4),
    TotalNetto DECIMAL(19,4),
    TotalToPay DECIMAL(19,4),
    StoreId INT,
    PrinterStatus INT DEFAULT 0,
    Creation DATETIME,
    LastUpdate DATETIME,
    PriceLevel INT
);

-- Dates, VAT total, external number, values and status of a document (one row per document).
CREATE TABLE IF NOT EXISTS DocExt (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    IssueDateTime DATETIME,
    DeliveryDateTime DATETIME,
    TotalRetailVat DECIMAL(19,4),
    ExternalDocNumber VARCHAR(60),
    Value1 DECIMAL(19,4),
    Value2 DECIMAL(19,4),
    Value3 DECIMAL(19,4),
    Status INT,
    PRIMARY KEY (PosId, ReceiptId)
);

CREATE TABLE IF NOT EXISTS ReceiptItem (
    ReceiptItemId INT IDENTITY(1,1) PRIMARY KEY,
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    State INT DEFAULT 0,
    ProductId INT,
    ProductType INT,
    PriceLevel INT,
    ExternalId VARCHAR(50),
    Ordinal INT,
    ExtReceiptItemId INT,
    VatRate DECIMAL(19,4),
    Quantity DECIMAL(19,4),
    Barcode VARCHAR(50),
    Discount DECIMAL(19,4),
    DiscountType INT,
    DiscountAmount DECIMAL(19,4),
    IsReturn INT DEFAULT 0,
    RemainingQuantity DECIMAL(19,4),
    SellPrice DECIMAL(19,4),
    ExpireDate DATETIME,
    CalcType INT,
    TotalNetto DECIMAL(19,4),
    TotalBrutto DECIMAL(19,4),
    BulkPackQuantity DECIMAL(19,4)
);

-- Prices and totals of an item before and after correction, and what it was computed from.
CREATE TABLE IF NOT EXISTS DocItemExt (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    ReceiptItemId INT NOT NULL,
    OldRetailPriceBrutto DECIMAL(19,4),
    OldRetailPriceNetto DECIMAL(19,4),
    RetailPriceBrutto DECIMAL(19,4),
    RetailPriceNetto DECIMAL(19,4),
    CorrectedPurchasePriceBrutto DECIMAL(19,4),
    CorrectedPurchasePriceNetto DECIMAL(19,4),
    DefaultPurchasePriceNetto DECIMAL(19,4),
    DefaultPurchasePriceBrutto DECIMAL(19,4),
    PurchasePriceNetto DECIMAL(19,4),
    PurchasePriceBrutto DECIMAL(19,4),
    OriginalTotalRetailBrutto DECIMAL(19,4),
    OriginalTotalRetailNetto DECIMAL(19,4),
    OriginalTotalPurchaseBrutto DECIMAL(19,4),
    OriginalTotalPurchaseNetto DECIMAL(19,4),
    OriginalQuantity DECIMAL(19,4),
    CorrectedTotalRetailBrutto DECIMAL(19,4),
    CorrectedTotalRetailNetto DECIMAL(19,4),
    CorrectedTotalPurchaseBrutto DECIMAL(19,4),
    CorrectedTotalPurchaseNetto DECIMAL(19,4),
    IsActive INT,
    IsSourcePurchaseValueBrutto INT,
    IsSourceRetailValueBrutto INT,
    IsSourcePriceValueQuantity INT,
    IsPriceRetailPurchase INT,
    PRIMARY KEY (PosId, ReceiptId, ReceiptItemId)
);

-- Texts of an item by type (pos72db.ItemIndexTypes).
CREATE TABLE IF NOT EXISTS ReceiptItemIndex (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    ReceiptItemId INT NOT NULL,
    Type INT NOT NULL,
    Sequence INT DEFAULT 0,
    ItemIndex VARCHAR(255)
);

-- Document (PosId, ReceiptId) linked to document (PosId2, ReceiptId2) with a link type.
CREATE TABLE IF NOT EXISTS ReceiptToReceipt (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    PosId2 INT NOT NULL,
    ReceiptId2 INT NOT NULL,
    Type INT
);

-- Texts of a document by type (DescType).
CREATE TABLE IF NOT EXISTS ReceiptDescription (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    DescType INT NOT NULL,
    Description VARCHAR(1000)
);

-- VAT totals of a document by rate (-1: tax free).
CREATE TABLE IF NOT EXISTS ReceiptVat (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    VatRate DECIMAL(19,4),
    TotalNetto DECIMAL(19,4),
    TotalBrutto DECIMAL(19,4),
    TotalVat DECIMAL(19,4)
);

CREATE TABLE IF NOT EXISTS ReceiptCurrency (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    CurrencyId INT NOT NULL,
    Rate DECIMAL(19,4),
    Total DECIMAL(19,4),
    TotalInCurrency DECIMAL(19,4)
);

CREATE TABLE IF NOT EXISTS ReceiptPayment (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    CurrencyId INT NOT NULL,
    PaymentFormId INT NOT NULL,
    Value DECIMAL(19,4),
    ValueInCurrency DECIMAL(19,4),
    Change DECIMAL(19,4),
    ChangeInCurrency DECIMAL(19,4),
    Description VARCHAR(255)
);

-- History of document states.
CREATE TABLE IF NOT EXISTS DocStatusChange (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    Status INT,
    ChangeDate DATETIME
);

-- Next document number by document type and year.
CREATE TABLE IF NOT EXISTS DocCounter (
    DocType INT NOT NULL,
    CounterYear INT NOT NULL,
    Counter INT NOT NULL,
    PRIMARY KEY (DocType, CounterYear)
);

-- Lots (batches) of products, the parameters of a lot and the quantities items clear of a lot.
CREATE TABLE IF NOT EXISTS LotStore (
    LotId INT IDENTITY(1,1) PRIMARY KEY,
    PosId INT,
    ReceiptId INT,
    ReceiptItemId INT,
    ProductId INT,
    StoreId INT,
    LotNr VARCHAR(60),
    DocNr VARCHAR(60),
    DefaultBarcode VARCHAR(50),
    Creation DATETIME,
    WeighingDate DATETIME,
    ProductionDate DATETIME,
    ProductionSeries VARCHAR(60),
    ExpireDate DATETIME,
    PurchasePrice DECIMAL(19,4),
    VatRate DECIMAL(19,4),
    Quantity DECIMAL(19,4),
    RemainingQuantity DECIMAL(19,4),
    ClearedQuantity DECIMAL(19,4),
    DocumentQuantity DECIMAL(19,4),
    Origin INT,
    ExternalKey VARCHAR(60)
);

CREATE TABLE IF NOT EXISTS LotStoreParam (
    LotId INT NOT NULL,
    ParamType INT NOT NULL,
    ParamValue VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS LotClear (
    LotClearId INT IDENTITY(1,1) PRIMARY KEY,
    LotId INT NOT NULL,
    PosId INT,
    ReceiptId INT,
    ReceiptItemId INT,
    Type INT,
    Quantity DECIMAL(19,4),
    Creation DATETIME,
    LastUpdate DATETIME
);

-- Contracts with customers and the product prices they fix (PercentDiscount as a fraction).
CREATE TABLE IF NOT EXISTS Contract (
    ContractId INT IDENTITY(1,1) PRIMARY KEY,
    IsActive INT DEFAULT 1,
    Name VARCHAR(100),
    ContractType INT,
    ContractStart DATETIME,
    ContractEnd DATETIME,
    LastUpdate DATETIME,
    Desc1 VARCHAR(255),
    CustomerId INT
);

CREATE TABLE IF NOT EXISTS ContractProduct (
    ContractId INT NOT NULL,
    ProductId INT NOT NULL,
    Price DECIMAL(19,4),
    PercentDiscount DECIMAL(19,4)
);

-- Loyalty points and rules of documents.
CREATE TABLE IF NOT EXISTS ReceiptLoyaltyPoints (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    CardNumber VARCHAR(40),
    Points DECIMAL(19,4)
);

CREATE TABLE IF NOT EXISTS ReceiptLoyaltyRule (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    ReceiptItemId INT,
    RuleId INT,
    Value DECIMAL(19,4)
);

-- Points of sale and stores with their numbers.
CREATE TABLE IF NOT EXISTS Pos (PosId INT PRIMARY KEY);
ALTER TABLE Pos ADD COLUMN IF NOT EXISTS Number INT;

CREATE TABLE IF NOT EXISTS Store (StoreId INT PRIMARY KEY);
ALTER TABLE Store ADD COLUMN IF NOT EXISTS Number INT;

-- Dictionaries other areas may define too: only the columns read here are added.
CREATE TABLE IF NOT EXISTS Customer (CustomerId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS Name VARCHAR(100);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS ExternalId VARCHAR(50);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS ShopNumber INT;

CREATE TABLE IF NOT EXISTS Operator (OperatorId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE Operator ADD COLUMN IF NOT EXISTS FirstName VARCHAR(50);
ALTER TABLE Operator ADD COLUMN IF NOT EXISTS FamilyName VARCHAR(50);
ALTER TABLE Operator ADD COLUMN IF NOT EXISTS ExternalId VARCHAR(50);

CREATE TABLE IF NOT EXISTS Product (ProductId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE Product ADD COLUMN IF NOT EXISTS Name VARCHAR(100);
ALTER TABLE Product ADD COLUMN IF NOT EXISTS GroupId INT;
ALTER TABLE Product ADD COLUMN IF NOT EXISTS UnitNameId INT;
ALTER TABLE Product ADD COLUMN IF NOT EXISTS Indeks VARCHAR(40);
ALTER TABLE Product ADD COLUMN IF NOT EXISTS HideOnPos INT;
ALTER TABLE Product ADD COLUMN IF NOT EXISTS ExternalId VARCHAR(50);

CREATE TABLE IF NOT EXISTS ProductGroup (GroupId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE ProductGroup ADD COLUMN IF NOT EXISTS Name VARCHAR(100);

CREATE TABLE IF NOT EXISTS UnitName (UnitNameId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE UnitName ADD COLUMN IF NOT EXISTS Name VARCHAR(20);

CREATE TABLE IF NOT EXISTS Currency (CurrencyId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS isActive INT;
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS Name VARCHAR(50);
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS Rate DECIMAL(19,4);
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS Code VARCHAR(10);
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS isDefault INT;
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS IsPayOutAllowed INT;
ALTER TABLE Currency ADD COLUMN IF NOT EXISTS ExternalId VARCHAR(50);

CREATE TABLE IF NOT EXISTS PaymentForm (PaymentFormId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE PaymentForm ADD COLUMN IF NOT EXISTS Name VARCHAR(50);
ALTER TABLE PaymentForm ADD COLUMN IF NOT EXISTS isChangeAllowed INT;
ALTER TABLE PaymentForm ADD COLUMN IF NOT EXISTS Type INT;
ALTER TABLE PaymentForm ADD COLUMN IF NOT EXISTS isActive INT;
ALTER TABLE PaymentForm ADD COLUMN IF NOT EXISTS ExternalId VARCHAR(50);
ALTER TABLE PaymentForm ADD COLUMN IF NOT EXISTS CardPaymentService VARCHAR(50);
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

-- BEGIN frame
-- Operator login of the start, lock and operator-change dialogs (OperatorLogin): the login name,
-- the SHA-256 digest of the password (64 lower-case hex digits) and the operator's rights, the
-- names of Permission constants separated by commas (e.g. CASHIER,MANAGER).
ALTER TABLE Operator ADD COLUMN IF NOT EXISTS Login VARCHAR(50);
ALTER TABLE Operator ADD COLUMN IF NOT EXISTS PasswordHash VARCHAR(64);
ALTER TABLE Operator ADD COLUMN IF NOT EXISTS Roles VARCHAR(400);
-- END frame

-- BEGIN start
-- Parameter groups of the program (ParamReader): a value per name in a group, e.g. the images of
-- CardPanels and GastroRooms (PNG, JPEG, GIF or BMP in Base64) that the main window caches at start.
CREATE TABLE IF NOT EXISTS ParamConfig (
    Grupa VARCHAR(40) NOT NULL,
    Nazwa VARCHAR(100) NOT NULL,
    Wartosc VARCHAR(MAX),
    PRIMARY KEY (Grupa, Nazwa)
);
-- END start

-- BEGIN lists
-- Dictionaries of the Wykazy and Konfiguracja lists (PosDatabase). Flags are INT (1 yes).
-- The lowest price a discount may take a product to.
ALTER TABLE Towar ADD COLUMN IF NOT EXISTS CenaMin DECIMAL(19,4);

-- VAT rates the products refer to (Towar.Stawka = VatRateId), and the fiscal printer's tax letters.
CREATE TABLE IF NOT EXISTS VatRate (
    VatRateId INT NOT NULL PRIMARY KEY,
    Name VARCHAR(20) NOT NULL,
    Rate DECIMAL(19,4),
    FiscalSymbol VARCHAR(1),
    IsTaxFree INT
);

CREATE TABLE IF NOT EXISTS TaxRate (
    Symbol VARCHAR(1) NOT NULL PRIMARY KEY,
    Rate DECIMAL(19,4),
    IsTaxFree INT
);

-- Discount cards: the formats of their numbers, and the discount from a value of purchases on.
CREATE TABLE IF NOT EXISTS CardFormat (
    CardFormatId INT IDENTITY(1,1) PRIMARY KEY,
    Name VARCHAR(50) NOT NULL,
    Prefix VARCHAR(20) NOT NULL,
    NumberLength INT NOT NULL,
    Discount DECIMAL(19,4)
);

CREATE TABLE IF NOT EXISTS DiscountLevel (
    DiscountLevelId INT IDENTITY(1,1) PRIMARY KEY,
    CardFormatId INT NOT NULL,
    Threshold DECIMAL(19,4) NOT NULL,
    Discount DECIMAL(19,4) NOT NULL
);

ALTER TABLE Customer ADD COLUMN IF NOT EXISTS TaxId VARCHAR(20);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS Street VARCHAR(100);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS PostCode VARCHAR(10);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS City VARCHAR(50);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS CardNumber VARCHAR(30);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS Discount DECIMAL(19,4);

-- Profiles of operators: a name and the rights (Permission names) it gives.
CREATE TABLE IF NOT EXISTS OperatorProfile (
    ProfileId INT IDENTITY(1,1) PRIMARY KEY,
    Name VARCHAR(50) NOT NULL,
    Roles VARCHAR(400)
);

-- Stations, their groups and devices (Type: a PosType name).
ALTER TABLE Pos ADD COLUMN IF NOT EXISTS Name VARCHAR(50);
ALTER TABLE Pos ADD COLUMN IF NOT EXISTS PosGroupId INT;

CREATE TABLE IF NOT EXISTS PosGroup (
    PosGroupId INT IDENTITY(1,1) PRIMARY KEY,
    Name VARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS Device (
    DeviceId INT IDENTITY(1,1) PRIMARY KEY,
    PosNumber INT NOT NULL,
    Type VARCHAR(30) NOT NULL,
    Name VARCHAR(50) NOT NULL,
    Port VARCHAR(100),
    Settings VARCHAR(400)
);

-- Settings of a kind of document (a ReceiptType name): its comments, separated by ';', and
-- whether one must be given; and the pattern of its numbers (DocumentNumbers).
CREATE TABLE IF NOT EXISTS DocumentSettings (
    DocType VARCHAR(40) NOT NULL PRIMARY KEY,
    Texts VARCHAR(4000),
    CommentObligatory INT
);

CREATE TABLE IF NOT EXISTS DocNumbering (
    DocType VARCHAR(40) NOT NULL PRIMARY KEY,
    Pattern VARCHAR(100) NOT NULL
);

-- The cashiers logged in at the stations, until they leave or are logged out in an emergency.
CREATE TABLE IF NOT EXISTS CashierSession (
    OperatorId INT NOT NULL PRIMARY KEY,
    PosNumber INT,
    LoginTime DATETIME
);
-- END lists

-- BEGIN reports
-- Promotion rules of the loyalty systems (System: PcLoyalty or MPlatform) and the names of their
-- types, which the promotion usage report and the rule lists read (ReceiptLoyaltyRule.RuleId).
CREATE TABLE IF NOT EXISTS LoyaltyRule (
    RuleId INT IDENTITY(1,1) PRIMARY KEY,
    System VARCHAR(20) NOT NULL,
    Name VARCHAR(100) NOT NULL,
    RuleType INT NOT NULL
);

CREATE TABLE IF NOT EXISTS LoyaltyRuleType (
    RuleType INT NOT NULL PRIMARY KEY,
    Name VARCHAR(100) NOT NULL
);

-- Monitoring events of the stations (Raporty > Wykaz zdarzeń monitoringu).
CREATE TABLE IF NOT EXISTS LogOperation (OperationId INT IDENTITY(1,1) PRIMARY KEY);
ALTER TABLE LogOperation ADD COLUMN IF NOT EXISTS OperationDate DATETIME;
ALTER TABLE LogOperation ADD COLUMN IF NOT EXISTS PosId INT;
ALTER TABLE LogOperation ADD COLUMN IF NOT EXISTS OperatorId INT;
ALTER TABLE LogOperation ADD COLUMN IF NOT EXISTS LogTypeId INT;
ALTER TABLE LogOperation ADD COLUMN IF NOT EXISTS Description VARCHAR(400);
-- END reports

-- BEGIN sale
-- The shifts of the cashiers at the stations: opened and closed with the cash counted in the
-- drawer; Reported once a daily fiscal report took the shift in.
CREATE TABLE IF NOT EXISTS CashierShift (
    ShiftId INT IDENTITY(1,1) PRIMARY KEY,
    PosNumber INT NOT NULL,
    OperatorId INT NOT NULL,
    OpenTime DATETIME,
    CloseTime DATETIME,
    OpenCash DECIMAL(19,4),
    CloseCash DECIMAL(19,4),
    Reported INT
);

-- The openings of the cash drawer, and the daily fiscal reports, of each station.
CREATE TABLE IF NOT EXISTS DrawerOpening (
    PosNumber INT NOT NULL,
    OperatorId INT,
    OpenTime DATETIME
);

CREATE TABLE IF NOT EXISTS DailyReport (
    PosNumber INT NOT NULL,
    ReportTime DATETIME NOT NULL
);

-- The changes of the payments of a closed receipt (one is allowed).
CREATE TABLE IF NOT EXISTS PaymentChange (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    ChangeTime DATETIME
);
-- END sale

-- BEGIN cards
-- Card slips kept to be printed later (print mode ORIGINAL_AND_COLLECTED_COPY), until Kontrola
-- prints the pending card receipts.
CREATE TABLE IF NOT EXISTS CardReceipt (
    Id INT IDENTITY(1,1) PRIMARY KEY,
    PosNumber INT NOT NULL,
    Title VARCHAR(100),
    Text VARCHAR(4000),
    Created DATETIME,
    Printed INT DEFAULT 0
);
-- END cards

-- BEGIN age check
-- The minimum age of a product's buyer (0 or NULL: none), checked by the remote sale peer.
ALTER TABLE Towar ADD COLUMN IF NOT EXISTS MinAge INT;
-- END age check

-- BEGIN sale add-ons
CREATE TABLE IF NOT EXISTS KitchenOrder (
    KitchenOrderId INT IDENTITY(1,1) PRIMARY KEY,
    TransactionUuid VARCHAR(40),
    TableNumber INT,
    Created DATETIME
);
CREATE TABLE IF NOT EXISTS KitchenOrderItem (
    KitchenOrderId INT,
    Position INT,
    ProductName VARCHAR(100),
    Quantity DECIMAL(19,4)
);
CREATE TABLE IF NOT EXISTS OperatorOrder (
    OrderId INT PRIMARY KEY,
    Number VARCHAR(40),
    Operator VARCHAR(100),
    Owner VARCHAR(100),
    Flagged INT DEFAULT 1,
    DocumentId INT,
    Status INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS StationState (
    StateId INT IDENTITY(1,1) PRIMARY KEY,
    Created DATETIME
);
CREATE TABLE IF NOT EXISTS StationStateLine (
    StateId INT,
    Product VARCHAR(20),
    Stock DECIMAL(19,3),
    Sold DECIMAL(19,3)
);
-- END sale add-ons

-- BEGIN invoices
-- Invoices to receipts (Receipt.Type 9) and VAT invoices (31) are rows of Receipt with their own
-- lines in ReceiptItem; ReceiptToReceipt links an invoice (PosId, ReceiptId) to each receipt it
-- was issued to (PosId2, ReceiptId2). InvoiceData holds what an invoice adds to a document: the
-- payment form, the due date, the amount paid at the till, the comment and the vehicle.
CREATE TABLE IF NOT EXISTS InvoiceData (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    PaymentFormId INT,
    PaymentToDate DATETIME,
    PaidInCash DECIMAL(19,4),
    Comment VARCHAR(1000),
    Gastronomic INT,
    LicensePlate VARCHAR(20),
    PRIMARY KEY (PosId, ReceiptId)
);
-- The invoice data of a customer: the days to pay, whether it pays invoices (and for whom: PayerId),
-- its VAT status (1 active, 2 exempt, 0 not registered), a total sale block, the archive mark and
-- the licence plate and VIN of its car, and the kinds of payment it may pay with (PaymentKind names,
-- comma-separated; empty for any).
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS PaymentDays INT;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS IsPayer INT DEFAULT 1;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS PayerId INT;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS VatStatus INT DEFAULT 1;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS SaleBlocked INT DEFAULT 0;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS Archived INT DEFAULT 0;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS LicensePlate VARCHAR(20);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS Vin VARCHAR(20);
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS PaymentKinds VARCHAR(100);
-- END invoices

-- BEGIN documents
-- The receipt history's loyalty data of a document: the points booked to the parent account of
-- the card, and the loyalty system's message for the card.
ALTER TABLE ReceiptLoyaltyPoints ADD COLUMN IF NOT EXISTS ParentAccountPoints DECIMAL(19,4);
ALTER TABLE ReceiptLoyaltyPoints ADD COLUMN IF NOT EXISTS Message VARCHAR(400);

-- The deliveries ordered by phone (Dostawa na telefon).
CREATE TABLE IF NOT EXISTS Delivery (
    DeliveryId INT IDENTITY(1,1) PRIMARY KEY,
    Customer VARCHAR(100) NOT NULL,
    Phone VARCHAR(30) NOT NULL,
    Address VARCHAR(200) NOT NULL,
    DeliveryTime VARCHAR(30),
    Driver VARCHAR(50),
    Comment VARCHAR(400)
);
-- END documents

-- BEGIN exchange
-- The data exchange with the head office (DataExchangeHandler, ExchangeRepository,
-- ExchangeWarehouse): the head office's id of each row of a table without an ExternalId column
-- (ExternalKey), records of the head office no other table holds (ExchangeRecord: their fields as
-- name=value lines), the last part sent and the time each document went out (ExportPart), and the
-- properties of the exchange in ParamConfig (an empty FirstDataExchange marks a database whose
-- first import has not run yet).
CREATE TABLE IF NOT EXISTS ExternalKey (
    TableName VARCHAR(40) NOT NULL,
    LocalId INT NOT NULL,
    ExternalId VARCHAR(100) NOT NULL,
    PRIMARY KEY (TableName, LocalId)
);

CREATE TABLE IF NOT EXISTS ExchangeRecord (
    Kind VARCHAR(40) NOT NULL,
    ExtId VARCHAR(100) NOT NULL,
    Data VARCHAR(MAX),
    PRIMARY KEY (Kind, ExtId)
);

CREATE TABLE IF NOT EXISTS ExportPart (
    PosId INT NOT NULL,
    ReceiptId INT NOT NULL,
    LastPart INT,
    Exported DATETIME,
    PRIMARY KEY (PosId, ReceiptId)
);

INSERT INTO ParamConfig (Grupa, Nazwa, Wartosc) SELECT 'DataExchangeProperties', 'FirstDataExchange', ''
    WHERE NOT EXISTS (SELECT 1 FROM ParamConfig WHERE Grupa = 'DataExchangeProperties' AND Nazwa = 'FirstDataExchange');
INSERT INTO ParamConfig (Grupa, Nazwa, Wartosc) SELECT 'DataExchangeProperties', 'CzasRozpoczeciaPierwszejWymianyDanych', ''
    WHERE NOT EXISTS (SELECT 1 FROM ParamConfig WHERE Grupa = 'DataExchangeProperties'
        AND Nazwa = 'CzasRozpoczeciaPierwszejWymianyDanych');
-- END exchange

-- BEGIN customer cards
-- A customer's card (Customer.CardNumber) is valid until CardValidUntil (NULL: no expiry); its
-- CardState is 0 active, 1 blocked, 2 inactive, 3 rejected, 4 frozen. LicensePlate is the
-- registration number of the customer's vehicle, by which a receipt finds the customer.
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS CardValidUntil DATETIME;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS CardState INT DEFAULT 0;
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS LicensePlate VARCHAR(20);
-- END customer cards

-- BEGIN customer quick keys
-- The quick key of a regular customer: the index whose key finds the customer by its licence plate.
ALTER TABLE Customer ADD COLUMN IF NOT EXISTS QuickIndex INT;
-- END customer quick keys
