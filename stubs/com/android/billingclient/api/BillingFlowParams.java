// Stand-in for Play Billing's BillingFlowParams (not the real library): the billing stand-in answers every
// purchase flow with BILLING_UNAVAILABLE, so the builder keeps nothing (the product details may be null).
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
