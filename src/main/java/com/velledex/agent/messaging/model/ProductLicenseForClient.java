package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A licence of a product as the console reports it to the client (getActiveLicense,
 * purchaseProduct, cancelProduct). Dates held as longs are epoch milliseconds.
 */
public class ProductLicenseForClient implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long oid;
    private String productId;
    private String licenseId;
    private LicenseType licenseType;
    private String licenseDuration;
    private String licenseName;
    private int licenseLevel;
    private String shortDescription;
    private String longDescription;
    private String purchaseButtonTextInactive;
    private String purchaseButtonTextActive;
    private BigDecimal productPrice;
    private boolean availableForPurchase;
    private long licenseExpirationDate;
    private long cancelledDate;
    private Date createDate;
    private Date updateDate;
    private String msisdn;
    private String bokuServiceId;
    private ProductBillingMethod productBillingMethod;
    private boolean resubscribed;
    private boolean resubDeferred;
    private String promoText01;
    private int displaySequence;
    private long rowVersion;

    /**
     * A licence is usable when it names its product, itself and its type.
     */
    public boolean licenseIsValid() {
        return productId != null && !productId.isEmpty() && licenseId != null && !licenseId.isEmpty()
                && licenseType != null;
    }

    public Long getOid() { return oid; }
    public void setOid(Long oid) { this.oid = oid; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getLicenseId() { return licenseId; }
    public void setLicenseId(String licenseId) { this.licenseId = licenseId; }
    public LicenseType getLicenseType() { return licenseType; }
    public void setLicenseType(LicenseType licenseType) { this.licenseType = licenseType; }
    public String getLicenseDuration() { return licenseDuration; }
    public void setLicenseDuration(String licenseDuration) { this.licenseDuration = licenseDuration; }
    public String getLicenseName() { return licenseName; }
    public void setLicenseName(String licenseName) { this.licenseName = licenseName; }
    public int getLicenseLevel() { return licenseLevel; }
    public void setLicenseLevel(int licenseLevel) { this.licenseLevel = licenseLevel; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public String getLongDescription() { return longDescription; }
    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
    public String getPurchaseButtonTextInactive() { return purchaseButtonTextInactive; }
    public void setPurchaseButtonTextInactive(String text) { this.purchaseButtonTextInactive = text; }
    public String getPurchaseButtonTextActive() { return purchaseButtonTextActive; }
    public void setPurchaseButtonTextActive(String text) { this.purchaseButtonTextActive = text; }
    public BigDecimal getProductPrice() { return productPrice; }
    public void setProductPrice(BigDecimal productPrice) { this.productPrice = productPrice; }
    public boolean isAvailableForPurchase() { return availableForPurchase; }
    public void setAvailableForPurchase(boolean availableForPurchase) { this.availableForPurchase = availableForPurchase; }
    public long getLicenseExpirationDate() { return licenseExpirationDate; }
    public void setLicenseExpirationDate(long licenseExpirationDate) { this.licenseExpirationDate = licenseExpirationDate; }
    public long getCancelledDate() { return cancelledDate; }
    public void setCancelledDate(long cancelledDate) { this.cancelledDate = cancelledDate; }
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }
    public Date getUpdateDate() { return updateDate; }
    public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
    public String getMsisdn() { return msisdn; }
    public void setMsisdn(String msisdn) { this.msisdn = msisdn; }
    public String getBokuServiceId() { return bokuServiceId; }
    public void setBokuServiceId(String bokuServiceId) { this.bokuServiceId = bokuServiceId; }
    public ProductBillingMethod getProductBillingMethod() { return productBillingMethod; }
    public void setProductBillingMethod(ProductBillingMethod method) { this.productBillingMethod = method; }
    public boolean isResubscribed() { return resubscribed; }
    public void setResubscribed(boolean resubscribed) { this.resubscribed = resubscribed; }
    public boolean isResubDeferred() { return resubDeferred; }
    public void setResubDeferred(boolean resubDeferred) { this.resubDeferred = resubDeferred; }
    public String getPromoText01() { return promoText01; }
    public void setPromoText01(String promoText01) { this.promoText01 = promoText01; }
    public int getDisplaySequence() { return displaySequence; }
    public void setDisplaySequence(int displaySequence) { this.displaySequence = displaySequence; }
    public long getRowVersion() { return rowVersion; }
    public void setRowVersion(long rowVersion) { this.rowVersion = rowVersion; }
}
