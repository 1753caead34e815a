/*
 * Stand-in for the Paytm PG SDK 1.x transaction callback (ProGuard name j,
 * PaytmPaymentTransactionCallback): the events the SDK reports.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface j {
    /** The transaction went through, with the gateway's response. */
    void a(Bundle response);

    /** The transaction failed, with the gateway's message and response. */
    void a(String message, Bundle response);

    /** Network not available. */
    void a();

    /** Error loading the payment web page. */
    void a(int errorCode, String description, String failingUrl);

    /** Some UI error occurred. */
    void a(String message);

    /** The user pressed Back: the transaction is cancelled. */
    void b();

    /** Client authentication failed. */
    void b(String message);
}
