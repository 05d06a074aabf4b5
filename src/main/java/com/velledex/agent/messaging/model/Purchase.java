package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A purchase the client reports to the console (purchaseProduct item list).
 */
public class Purchase implements Serializable {

    private static final long serialVersionUID = 1L;

    private LicenseType licenseType;
    private String deviceId;
    private String productId;
    private String licenseId;
    private String verificationToken;
    private int purchaseState;
    private String signature;
    private String orderId;
    private String developerPayload;
    private Date purchaseDate;
    private Date expirationDate;

    public Purchase() {
    }

    public Purchase(LicenseType licenseType, String deviceId, String productId, String licenseId,
            String verificationToken, int purchaseState, String orderId, String developerPayload,
            Date purchaseDate, Date expirationDate) {
        this.licenseType = licenseType;
        this.deviceId = deviceId;
        this.productId = productId;
        this.licenseId = licenseId;
        this.verificationToken = verificationToken;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.purchaseDate = purchaseDate;
        this.expirationDate = expirationDate;
    }

    /**
     * For store purchases that come with the store's signature of the purchase data.
     */
    public Purchase(LicenseType licenseType, String deviceId, String productId, String licenseId,
            String verificationToken, String signature, String orderId, String developerPayload,
            Date purchaseDate, Date expirationDate) {
        this(licenseType, deviceId, productId, licenseId, verificationToken, 0, orderId, developerPayload,
                purchaseDate, expirationDate);
        this.signature = signature;
    }

    public LicenseType getLicenseType() { return licenseType; }
    public String getDeviceId() { return deviceId; }
    public String getProductId() { return productId; }
    public String getLicenseId() { return licenseId; }
    public String getVerificationToken() { return verificationToken; }
    public int getPurchaseState() { return purchaseState; }
    public String getSignature() { return signature; }
    public String getOrderId() { return orderId; }
    public String getDeveloperPayload() { return developerPayload; }
    public Date getPurchaseDate() { return purchaseDate; }
    public Date getExpirationDate() { return expirationDate; }

    @Override
    public String toString() {
        return "Purchase[productId=" + productId + ", licenseId=" + licenseId + ", type=" + licenseType
                + ", purchaseDate=" + purchaseDate + ", expirationDate=" + expirationDate + "]";
    }
}
