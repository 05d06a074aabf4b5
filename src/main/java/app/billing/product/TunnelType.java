package app.billing.product;

/**
 * Indicates the type of tunnel used by the product.
 */
public enum TunnelType {
    /**
     * VPN tunnel versus proxy routing.
     */
    VPN,
    PROXY

}
