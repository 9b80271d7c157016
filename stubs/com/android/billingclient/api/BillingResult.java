// Stand-in for Google Play Billing, which no registry here serves: it answers unpaid (see PlayStore).
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }

    public static Builder newBuilder() { return new Builder(); }

    @Override
    public String toString() { return "Response Code: " + responseCode + ", Debug Message: " + debugMessage; }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.responseCode = code;
            return this;
        }

        public Builder setDebugMessage(String message) {
            result.debugMessage = message;
            return this;
        }

        public BillingResult build() {
            BillingResult built = new BillingResult();
            built.responseCode = result.responseCode;
            built.debugMessage = result.debugMessage;
            return built;
        }
    }
}
