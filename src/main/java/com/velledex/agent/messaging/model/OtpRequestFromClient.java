package com.velledex.agent.messaging.model;

/**
 * Asks the console to send a one-time password to a phone number.
 */
public class OtpRequestFromClient {

    private String phoneNumber;
    private ProductBillingMethod productBillingMethod;

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public ProductBillingMethod getProductBillingMethod() { return productBillingMethod; }
    public void setProductBillingMethod(ProductBillingMethod method) { this.productBillingMethod = method; }
}
