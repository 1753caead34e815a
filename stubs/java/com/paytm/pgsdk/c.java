/*
 * Stand-in for the Paytm PG SDK 1.x merchant (ProGuard name c, PaytmMerchant): the two checksum
 * URLs on the merchant's server.
 */
package com.paytm.pgsdk;

public class c {
    final String checksumGenerationUrl;
    final String checksumVerificationUrl;

    public c(String checksumGenerationUrl, String checksumVerificationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumVerificationUrl = checksumVerificationUrl;
    }
}
