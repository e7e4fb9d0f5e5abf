/*
 * Supplies a pause length, which DevelopmentPaymentManager passes to Thread.sleep as milliseconds.
 */
package com.teldavia.inventory.payment.api.development;

public interface Delay {
    public Integer getDelay();
}
