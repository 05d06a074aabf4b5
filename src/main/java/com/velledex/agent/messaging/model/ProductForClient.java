package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A product of the console's catalogue as the client sees it; answered by getProducts and kept
 * in the local product table.
 */
public class ProductForClient implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long oid;
    private String productId;
    private String productName;
    private String shortDescription;
    private String longDescription;
    private String termsAndConditions;
    private String productCategory;
    private ProductBillingMethod productBillingMethod;
    private Date createDate;
    private Date updateDate;

    /**
     * A product is usable when it names itself and its billing method.
     */
    public boolean productIsValid() {
        return productId != null && !productId.isEmpty() && productBillingMethod != null;
    }

    public Long getOid() { return oid; }
    public void setOid(Long oid) { this.oid = oid; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public String getLongDescription() { return longDescription; }
    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
    public String getTermsAndConditions() { return termsAndConditions; }
    public void setTermsAndConditions(String termsAndConditions) { this.termsAndConditions = termsAndConditions; }
    public String getProductCategory() { return productCategory; }
    public void setProductCategory(String productCategory) { this.productCategory = productCategory; }
    public ProductBillingMethod getProductBillingMethod() { return productBillingMethod; }
    public void setProductBillingMethod(ProductBillingMethod productBillingMethod) { this.productBillingMethod = productBillingMethod; }
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }
    public Date getUpdateDate() { return updateDate; }
    public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductForClient)) {
            return false;
        }
        ProductForClient other = (ProductForClient) obj;
        return productId == null ? other.productId == null && productBillingMethod == other.productBillingMethod
                : productId.equals(other.productId) && productBillingMethod == other.productBillingMethod;
    }

    @Override
    public int hashCode() {
        return (productId == null ? 0 : productId.hashCode()) * 31 + (productBillingMethod == null ? 0 : productBillingMethod.hashCode());
    }

    @Override
    public String toString() {
        return "ProductForClient[productId=" + productId + ", billingMethod=" + productBillingMethod + ", category=" + productCategory + "]";
    }
}
