/*
 * Stub payment backend that logs each call at debug level with its merchant and arguments,
 * optionally sleeps, and returns a DevelopmentResponse that always reports approval. The label
 * passed to each response becomes its raw text and the prefix of its fake codes, for example
 * "capture authorizationCode". Its only state is the merchant and the delay, which both setters
 * can replace between calls.
 */
package com.teldavia.inventory.payment.api.development;

import com.teldavia.inventory.payment.api.AccountVerification;
import com.teldavia.inventory.payment.api.Authorization;
import com.teldavia.inventory.payment.api.CreditCard;
import com.teldavia.inventory.payment.api.Merchant;
import com.teldavia.inventory.payment.api.PaymentException;
import com.teldavia.inventory.payment.api.PaymentManager;
import com.teldavia.inventory.payment.api.Refund;
import com.teldavia.inventory.payment.api.Response;
import com.teldavia.inventory.payment.api.Transaction;
import com.teldavia.inventory.payment.api.VoidTransaction;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * A PaymentManager used during development.  This will do nothing but log the calls and return
 * approved responses, optionally after a delay.
 */
public class DevelopmentPaymentManager implements PaymentManager {

    private final static Logger LOG = Logger.getLogger(DevelopmentPaymentManager.class);

    /**
     * Null means no pause. It is set through setDelay and read by doDelay on every operation.
     */
    private Delay delay = null;

    /**
     * Used only in log messages; a null merchant simply prints as "null".
     */
    private Merchant merchant = null;


    public DevelopmentPaymentManager(Merchant merchant) {
        setMerchant(merchant);
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public void setDelay(Delay delay) {
        this.delay = delay;
    }

    /**
     * Reads a fresh value from the Delay on each call, so a RandomDelay gives a different pause
     * for every operation.
     */
    private void doDelay() {
        if (null != delay) {
            try {
                long delayTime = delay.getDelay().longValue();
                LOG.debug("Sleeping for " + delayTime);
                Thread.sleep(delayTime);
            } catch (InterruptedException ie) {
                // On interruption the pause ends early and the interrupt flag is restored so code
                // further up can still see it. The operation still returns its approved response.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public Response verifyAccount(AccountVerification accountVerification) throws PaymentException {
        // Unlike the other operations, this one dereferences its argument while building the log
        // text, so a null accountVerification throws NullPointerException here.
        LOG.debug("verifyAccount: merchant=" + merchant + " creditCard=" + accountVerification.getAccount());
        doDelay();
        return new DevelopmentResponse("verifyAccount");
    }

    @Override
    public Response authorize(Transaction transaction, CreditCard creditCard) throws PaymentException {
        LOG.debug("authorize: merchant=" + merchant + " transaction=" + transaction + " creditCard=" + creditCard);
        doDelay();
        return new DevelopmentResponse("authorize");
    }

    @Override
    public Response authorizeAndCapture(Transaction transaction, CreditCard creditCard) throws PaymentException {
        LOG.debug("authorizeAndCapture: merchant=" + merchant + " transaction=" + transaction + " creditCard=" + creditCard);
        doDelay();
        return new DevelopmentResponse("authorizeAndCapture");
    }

    @Override
    public Response refund(Refund refund) throws PaymentException {
        LOG.debug("refund: merchant=" + merchant + " refund=" + refund);
        doDelay();
        return new DevelopmentResponse("refund");
    }

    @Override
    public Response reverse(VoidTransaction voidTransaction) throws PaymentException {
        // The method is reverse, but it logs and labels its response as "void", so its codes read,
        // for example, "void authorizationCode".
        LOG.debug("void: merchant=" + merchant + " voidTransaction=" + voidTransaction);
        doDelay();
        return new DevelopmentResponse("void");
    }

    @Override
    public Response capture(Authorization authorization, BigDecimal amount) throws PaymentException {
        LOG.debug("capture: merchant=" + merchant + " authorization=" + authorization + " amount=" + amount);
        doDelay();
        return new DevelopmentResponse("capture");
    }
}
