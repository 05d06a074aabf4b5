package app.agent.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported to MMC. A store purchase is built from the store's original JSON and
 * signature (the token, order id, product id and purchase time are read from that JSON); carrier
 * purchases start empty and have their token, license id and time set by the provider.
 */
public class PurchaseRecord {

    private String itemType;
    private String purchaseData;
    private String signature;
    private String purchaseId;
    private String sku;
    private String token;
    private String licenseId;
    private String amount;
    private long purchaseTime;
    private long purchaseDate;

    public PurchaseRecord() {
    }

    public PurchaseRecord(String itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.purchaseData = purchaseData;
        this.signature = signature;
        JSONObject json = new JSONObject(purchaseData);
        this.purchaseId = json.optString("orderId");
        this.sku = json.optString("productId");
        if (this.sku.isEmpty() && json.optJSONArray("productIds") != null) {
            this.sku = json.optJSONArray("productIds").optString(0);
        }
        this.purchaseTime = json.optLong("purchaseTime");
        this.token = json.optString("purchaseToken");
    }

    /** The store's product id (its service id) of this purchase. */
    public String getSku() {
        return sku;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
