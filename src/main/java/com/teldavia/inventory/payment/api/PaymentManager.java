/*
 * Contract for payment backends: verify an account, authorize, authorize and capture in one step,
 * refund, capture against an earlier authorization, and reverse. Each call returns the processor's
 * Response or throws PaymentException.
 */
package com.teldavia.inventory.payment.api;

import java.math.BigDecimal;

public interface PaymentManager {

    /**
     * Just verify the account (credit card), don't sell anything.
     */
    public Response verifyAccount(AccountVerification accountVerification) throws PaymentException;

    public Response authorize(Transaction transaction, CreditCard creditCard) throws PaymentException;

    public Response authorizeAndCapture(Transaction transaction, CreditCard creditCard) throws PaymentException;

    public Response refund(Refund refund) throws PaymentException;

    public Response capture(Authorization authorization, BigDecimal amount) throws PaymentException;

    public Response reverse(VoidTransaction voidTransaction) throws PaymentException;
}
