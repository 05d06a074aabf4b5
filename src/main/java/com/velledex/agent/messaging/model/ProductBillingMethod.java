package com.velledex.agent.messaging.model;

/**
 * How a product is paid for. A lower selection order is preferred when several methods hold
 * licences; UNKNOWN sorts after every known method.
 */
public enum ProductBillingMethod {
    DISH_PREMIUM_SERVICE(10),
    DISH_PREMIUM_SERVICE_IOS(11),
    DISH_APIGEE_MMC(15),
    SPRINT_PREMIUM_SERVICE(20),
    SPRINT_PREMIUM_SERVICE_IOS(21),
    SPRINT_BOKU_SERVICE(25),
    TMO_PREMIUM_SERVICE(30),
    TMO_PREMIUM_SERVICE_IOS(31),
    GOOGLE_PLAY_STORE(40),
    ITUNES(41),
    UNKNOWN(1000);

    private final int selectionOrder;

    ProductBillingMethod(int selectionOrder) {
        this.selectionOrder = selectionOrder;
    }

    public int getSelectionOrder() {
        return selectionOrder;
    }
}
