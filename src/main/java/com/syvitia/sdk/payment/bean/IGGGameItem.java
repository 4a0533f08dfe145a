/*
 * Turns a server JSON description of an in-app product into a game item and exposes it through
 * getters and setters. Two factories read two key layouts. The deprecated one uses pc_-prefixed
 * keys and a flat free-point count, while the V2 one sums free points from a list of promotions.
 * Both build the purchase and pricing helpers last, passing the already parsed id into the pricing
 * factory. The getters return the stored references as they are.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGGameItem class represents a In-App Purchase product.
 */
/**
 * IGGGameItem类表示应用程序内的物品.
 */
public class IGGGameItem implements Serializable {

    /**
     * A collection of constant definitions for Game Item category.</br>
     * 物品类型分类常量(如：钻石、金币等)
     */
    public static class Category {
        /**
         * Server category codes; the values are not contiguous, so compare against these names
         * rather than iterating over a range.
         */
        public static final int CASH = 1;
        public static final int COIN = 2;
        public static final int GOLD = 3;
        public static final int SILVER = 4;
        public static final int ACTIVITY = 6;
        public static final int FRAUD = 11;
        public static final int SERVICE = 99;
        public static final int REDEEMED_IN_STORE = 15;
        public static final int STORE_POINT = 16;
    }

    /**
     * A collection of definitions to describe a item's flag.
     */
    /**
     * 物品系列
     */
    public static class Flag {
        public static final int NORMAL = 1;
        public static final int DISCOUNTED = 2;
        /**
         * 热销
         */
        public static final int HOT = 3;
        /**
         * 新上架
         */
        public static final int NEW = 4;
    }

    /**
     * A collection of definitions to describe a item's type.</br>
     * 物品类型
     */
    public static class Type {
        /**
         * 消耗型,once-off purchase
         */
        public static final int CONSUMABLE = 1;
        /**
         * 自动续期型
         */
        public static final int AUTO_RENEWABLE_SUBSCRIPTION = 2;
    }

    private Integer id;
    /**
     * Null when the source JSON has no linked subscription id, that is when sc_id or related_sc_id
     * is missing or JSON null.
     */
    private Integer associatedSubscriptionItemId;
    private String title;
    private Integer point;
    /**
     * In V2 this is the sum of every promotion's points, and 0 when there is no present_list; the
     * legacy layout reads it directly.
     */
    private Integer freePoints;
    private int type;
    private int category;
    /**
     * V2 leaves this at 0 when the flag key is absent or null, a value none of the Flag constants
     * use.
     */
    private int flag;
    /**
     * Stored as a double, but both factories read it with getInt, so a JSON value like 1.5 arrives
     * as 1; V2 leaves it at 0.0 when absent.
     */
    private double creditRate;
    private IGGGameItemPurchase purchase;
    private IGGGameItemPricing price;
    /**
     * Only the V2 factory fills this; it stays null for items parsed by the legacy factory or
     * without a present_list.
     */
    private List<IGGGameItemPromotion> promotions;

    @Deprecated
    public static IGGGameItem createFromJSON(JSONObject unverifiedItem) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        // Each getInt or getString here throws JSONException when the key is missing or not
        // convertible, so the legacy layout requires all these pc_ keys.
        item.id = unverifiedItem.getInt("pc_id");
        item.title = unverifiedItem.getString("pc_name");
        item.point = unverifiedItem.getInt("pc_point");
        item.freePoints = unverifiedItem.getInt("pc_free_point");
        item.type = unverifiedItem.getInt("pc_type");
        item.category = unverifiedItem.getInt("pc_category");
        item.flag = unverifiedItem.getInt("pc_flag");
        {
            // sc_id is optional: isNull is true for both an absent key and an explicit JSON null,
            // and either case leaves the field null.
            if (!unverifiedItem.isNull("sc_id")) {
                item.associatedSubscriptionItemId = unverifiedItem.getInt("sc_id");
            }
        }
        item.creditRate = unverifiedItem.getInt("pc_credit_rate");
        // Purchase and pricing are built from the same JSON object; pricing needs the id, so it
        // must run after the id is parsed.
        item.purchase = IGGGameItemPurchase.createFromJSON(unverifiedItem);
        item.price = IGGGameItemPricing.create(item.id, unverifiedItem);
        return item;
    }

    public static IGGGameItem createFromJsonV2(JSONObject in) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        item.id = in.getInt("id");
        item.title = in.getString("name");
        item.point = in.getInt("point");
        // In this layout the type field comes from the "category" key and the category field from
        // the "type" key.
        item.type = in.getInt("category");
        item.category = in.getInt("type");
        if (!in.isNull("flag")) {
            item.flag = in.getInt("flag");
        }
        // Example: a present_list with points 50 and 20 gives freePoints 70 and two promotions; an
        // absent or null list gives 0 and leaves promotions null.
        int totalFreePoints = 0;
        if (!in.isNull("present_list")) {
            JSONArray presentList = in.getJSONArray("present_list");
            int cnt = presentList.length();
            List<IGGGameItemPromotion> promotionList = new ArrayList<>();
            for (int i = 0; i < cnt; ++i) {
                // A malformed entry makes createFromJson throw, which aborts the whole item rather
                // than skipping that promotion.
                IGGGameItemPromotion itemPromotion = IGGGameItemPromotion.createFromJson(presentList.getJSONObject(i));
                totalFreePoints += itemPromotion.getFreePoints();
                promotionList.add(itemPromotion);
            }
            item.setPromotions(promotionList);
        }
        item.freePoints = totalFreePoints;
        if (!in.isNull("related_sc_id")) {
            item.associatedSubscriptionItemId = in.getInt("related_sc_id");
        }
        if (!in.isNull("credit_rate")) {
            item.creditRate = in.getInt("credit_rate");
        }
        item.purchase = IGGGameItemPurchase.createFromJsonV2(in);
        item.price = IGGGameItemPricing.create(item.id, in);
        return item;
    }

    @Deprecated
    public synchronized IGGGameItemPurchase getPurchase() {
        return purchase;
    }

    public synchronized Integer getId() {
        return id;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized int getType() {
        return type;
    }

    public synchronized int getCategory() {
        return category;
    }

    public synchronized Integer getPoint() {
        return point;
    }

    public synchronized Integer getFreePoints() {
        return freePoints;
    }

    public synchronized Integer getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public void setAssociatedSubscriptionItemId(Integer associatedSubscriptionItemId) {
        this.associatedSubscriptionItemId = associatedSubscriptionItemId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCreditRate(double creditRate) {
        this.creditRate = creditRate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public void setFreePoints(Integer freePoints) {
        this.freePoints = freePoints;
    }

    public void setPurchase(IGGGameItemPurchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this item.
     */
    public List<IGGGameItemPromotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<IGGGameItemPromotion> promotions) {
        this.promotions = promotions;
    }

    public synchronized double getCreditRate() {
        return creditRate;
    }

    public synchronized int getFlag() {
        return flag;
    }

    public IGGGameItemPricing getPricing() {
        return price;
    }

    @Override
    public String toString() {
        // The deprecated purchase object is not included in this text.
        return "IGGGameItem{" +
                "id=" + id +
                ", associatedSubscriptionItemId=" + associatedSubscriptionItemId +
                ", title='" + title + '\'' +
                ", point=" + point +
                ", freePoints=" + freePoints +
                ", type=" + type +
                ", category=" + category +
                ", flag=" + flag +
                ", creditRate=" + creditRate +
                ", price=" + price +
                ", promotions=" + promotions +
                '}';
    }
}
