package net.robotmedia.billing;

/**
 * Test code only: answers a purchase as paid, the one answer the billing stand-in never gives.
 */
public final class PaidPurchase {

    private PaidPurchase() {
    }

    public static void pay(String itemId) {
        BillingController.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_OK);
    }
}
