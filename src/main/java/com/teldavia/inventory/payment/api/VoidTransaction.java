package com.teldavia.inventory.payment.api;

/**
 * A request to reverse a transaction.
 */
public class VoidTransaction extends Request {
}
