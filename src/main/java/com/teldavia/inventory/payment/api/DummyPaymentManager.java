/*
 * Placeholder PaymentManager whose constructor always throws a RuntimeException, so no instance
 * can ever be created and none of the operations below can be reached through an object. Each
 * operation would throw UnsupportedOperationException with the same shared message, which points
 * to the factory that has to be configured.
 */
package com.teldavia.inventory.payment.api;

import java.math.BigDecimal;

/**
 * Trying to instantiate this dummy payment manager will throw an exception
 * to call attention to the fact that the PaymentManagerFactory needs to be configured.
 */
public class DummyPaymentManager implements PaymentManager{

    private String error_message ="You need to configure the PaymentManagerFactory to instantiate a real implementation of PaymentManager";

    /**
     * Throwing here means a misconfigured setup fails when the manager is built, before any
     * payment call is made.
     */
    public DummyPaymentManager(){
        throw new RuntimeException(error_message);
    }

    @Override
    public Response verifyAccount(AccountVerification accountVerification) throws PaymentException {
        throw new UnsupportedOperationException(error_message);
    }

    @Override
    public Response authorize(Transaction transaction, CreditCard creditCard) throws PaymentException {
        throw new UnsupportedOperationException(error_message);
    }

    @Override
    public Response authorizeAndCapture(Transaction transaction, CreditCard creditCard) throws PaymentException {
        throw new UnsupportedOperationException(error_message);
    }

    @Override
    public Response refund(Refund refund) throws PaymentException {
        throw new UnsupportedOperationException(error_message);
    }

    @Override
    public Response capture(Authorization authorization, BigDecimal amount) throws PaymentException {
        throw new UnsupportedOperationException(error_message);
    }

    @Override
    public Response reverse(VoidTransaction voidTransaction) throws PaymentException {
        throw new UnsupportedOperationException(error_message);
    }
}
