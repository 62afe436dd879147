package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.ChangeSetFactory;
import unnamed.DataRecord;
import unnamed.DocumentId;
import unnamed.RecordArray;

/**
 * A price plan as described by a record of the PricePlan dataset.
 *
 * Stores single record's data in local buffer.
 */
class PricePlan {

    final PremiumData owner;

    boolean active;

    private String name;

    int planType;

    DocumentId planId;

    private boolean flagged;

    ArrayList<PlanProduct> items;

    HashMap<String, Integer> itemIndexByProduct;

    // Validity interval
    Date validFrom;
    private Date validUntil;

    // Last update
    private Date lastUpdate;

    /**
     * Initializes plan data from plan record.
     *
     * @param dr plan record
     */
    PricePlan(PremiumData owner, DataRecord dr) {
        this.owner = owner;

        active = false;
        name = "";
        planType = 2;
        flagged = false;
        // Validity dates pass through ChangeSetFactory, while LastUpdate below is stored as the
        // record returns it.
        validFrom = ChangeSetFactory.fromDate(dr.getDate("ValidFrom")).toDate();
        validUntil = ChangeSetFactory.fromDate(dr.getDate("ValidUntil")).toDate();
        planId = dr.getId("PlanId");
        externalId = dr.getString("ExternalId");
        name = dr.getString("Name");
        lastUpdate = dr.getDate("LastUpdate");
        active = dr.getBoolean("IsActive");
        planType = dr.getInt("PlanType");
        promotion = dr.getBoolean("IsPromotion");

        // Get the plan items.
        items = new ArrayList<>();
        // items keeps first-seen order, and itemIndexByProduct maps a product id string to that
        // item's position in items, so the two must always change together.
        itemIndexByProduct = new HashMap<>();

        // Read plan items.
        RecordArray items_list = dr.getArray("PricePlanProduct");

        // Load each item.
        for (int i = 0; i < items_list.size(); i++) {
            // The record holds one row per product and price level; rows for the same product are
            // merged into one item.
            DataRecord dri = (DataRecord) items_list.get(i);

            // Get the fields.
            DocumentId product = dri.getId("ProductId");
            BigDecimal price = dri.getDecimal("Price");
            int level = dri.getInt("PriceLevel");

            // If there is already an item with same ProductId, just update price for given level
            Integer idx = itemIndexByProduct.get(product.toString());
            if (null == idx) {
                // Names, barcode, VAT rate and Price1..Price4 come only from the first row seen
                // for a product; later rows only add level prices.
                PlanProduct productItem = new PlanProduct(this);
                productItem.productId = product;

                // Load product descriptors.
                productItem.productName = dri.getString("ProductName");
                productItem.productAbbrevName = dri.getString("ProductAbbrevName");
                productItem.barcode = dri.getString("Barcode");
                productItem.pkwiu = dri.getString("PKWIU");
                productItem.vatRate = dri.getDecimal("VatRate");

                // Set price for current level
                productItem.levelPrices = new BigDecimal[4];
                // Levels outside 1..4 are dropped without error; level 2 goes to slot 1, and
                // levels never seen stay null.
                if (level >= 1 && level <= 4) {
                    productItem.levelPrices[level - 1] = price;
                }

                // Load prices Price1..Price4.
                productItem.prices = new BigDecimal[4];

                // Slot j-1 holds field Pricej, e.g. Price3 lands in prices[2].
                for (int j = 1; j <= 4; j++) {
                    productItem.prices[j - 1] = dri.getDecimal("Price" + j);
                }

                // Add item to the list.
                idx = items.size();
                items.add(productItem);
                itemIndexByProduct.put(product.toString(), idx);
            } else {
                PlanProduct productItem = items.get(idx);

                if (level >= 1 && level <= 4) {
                    // A later row with the same level overwrites the price stored from an earlier
                    // row.
                    productItem.levelPrices[level - 1] = price;
                }
            }
        }

    }

    /**
     * Retrieves ProductId at selected index.
     *
     * @param idx 0-based index of product in plan
     * @return product Id
     */
    DocumentId productIdAt(int idx) {
        // The accessors below throw IndexOutOfBoundsException for an index outside
        // 0..getItemCount()-1.
        return items.get(idx).productId;
    }

    /**
     * Returns product full name at selected product.
     *
     * @param idx 0-based index of product in plan
     * @return requested product name
     */
    String productNameAt(int idx) {
        return items.get(idx).productName;
    }

    /**
     * Returns product abbreviated name at selected product.
     *
     * @param idx 0-based index of product in plan
     * @return requested product abbrev. name
     */
    String productAbbrevAt(int idx) {
        return items.get(idx).productAbbrevName;
    }

    /**
     * Returns product barcode at selected index.
     *
     * @param idx 0-based index of product in plan
     * @return barcode
     */
    String barcodeAt(int idx) {
        return items.get(idx).barcode;
    }

    /**
     * Returns product PKWiU at selected index.
     *
     * @param idx 0-based index of product in plan
     * @return PKWiU
     */
    String pkwiuAt(int idx) {
        return items.get(idx).pkwiu;
    }

    /**
     * Returns VAT rate at selected index.
     *
     * @param idx 0-based index of product in plan
     * @return VAT rate
     */
    BigDecimal vatRateAt(int idx) {
        return items.get(idx).vatRate;
    }

    /**
     * Returns plan Id.
     *
     * @return plan Id
     */
    DocumentId getPlanId() {
        return this.planId;
    }

    /**
     * Retrieves if the plan is active.
     *
     * @return true if this plan is active
     */
    boolean isActive() {
        return this.active;
    }

    /**
     * Retrieves plan's validity start date.
     *
     * @return plan's validity start date
     */
    Date getValidFrom() {
        return this.validFrom;
    }

    /**
     * Retrieves plan's validity end date.
     *
     * @return plan's validity end date
     */
    Date getValidUntil() {
        return this.validUntil;
    }

    /**
     * Promocja.
     */
    private boolean promotion;

    boolean isPromotion() {
        return promotion;
    }

    /**
     * Name
     */
    String getName() {
        return name;
    }

    /**
     * Zewnętrzny ID arkusza.
     */
    private String externalId;

    /**
     * Returns index of the item holding price for selected product id and
     * selected price level, if that price is set and non-zero, or -1
     *
     * @param planId
     * @param priceLevel
     * @return index in price array or -1 if level out of range, product not
     * found or price missing or zero
     */
    int indexWithPrice(DocumentId planId, int priceLevel) {
        // The argument is looked up among this plan's product ids, not plan ids.
        Integer pi = itemIndexByProduct.get(planId.toString());
        if (pi != null && priceLevel >= 1 && priceLevel <= 4) {
            PlanProduct pitem = items.get(pi);

            // A null or numerically zero price counts as missing; compareTo ignores scale, so 0.00
            // is also treated as zero.
            if (pitem.levelPrices[priceLevel - 1] != null && pitem.levelPrices[priceLevel - 1].compareTo(BigDecimal.ZERO) != 0) {
                return pi;
            }
        }

        return -1;
    }

    /**
     * Returns whole price array for product at selected index.
     *
     * @param idx 0-based index of product in plan
     * @return array with prices for levels
     */
    BigDecimal[] priceLevelsAt(int idx) {
        // Returns the plan's own array, so writes by the caller change this plan.
        return items.get(idx).levelPrices;
    }

    /**
     * Return fixed prices array.
     *
     * @param idx 0-based index of product in plan
     * @return reference to fixed prices array
     */
    BigDecimal[] fixedPricesAt(int idx) {
        // Returns the plan's own array, so writes by the caller change this plan.
        return items.get(idx).prices;
    }

    /**
     * Copies state, validity, items and last update from another plan.
     *
     * @param other plan to copy from
     */
    void copyFrom(PricePlan other) {
        // Name, type, id, external id and promotion are kept; only state, validity, items and last
        // update are taken from other.
        active = other.isActive();
        validFrom = other.getValidFrom();
        validUntil = other.getValidUntil();

        // The list and index are shared with other, not copied, so later changes to either plan
        // show in both.
        items = other.items;;
        itemIndexByProduct = other.itemIndexByProduct;

        lastUpdate = other.getLastUpdate();
    }

    /**
     * Returns the last update timestamp of the plan.
     *
     * @return last update timestamp
     */
    Date getLastUpdate() {
        return this.lastUpdate;
    }

    /**
     * Returns number of pricing items.
     *
     * @return number of products in plan
     */
    int getItemCount() {
        return items.size();
    }

    /**
     * Zwraca typ planu.
     *
     * @return typ planu
     */
    public int getPlanType() {
        return planType;
    }

    /**
     * Zwraca zewnętrzny ID (arkusza)
     *
     * @return external ID
     */
    public String getExternalId() {
        return externalId;
    }
}
