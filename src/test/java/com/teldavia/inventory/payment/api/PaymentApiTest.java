/*
 * Checks three parts of the payment API through what they return: a DummyPaymentManager cannot be
 * built, securing an account verification masks a copy of the card and keeps the request fields,
 * and PaymentException builds an exact message from its text, cause, request and response.
 */
package com.teldavia.inventory.payment.api;

import com.teldavia.inventory.payment.api.development.DevelopmentPaymentManager;

import java.math.BigDecimal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PaymentApiTest {

    @Test
    public void dummyPaymentManagerRefusesToBeCreated() {
        try {
            new DummyPaymentManager();
            // Reached only if the constructor returns. fail throws AssertionError, which is not a
            // RuntimeException, so the catch below cannot swallow it.
            fail("created");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("configure the PaymentManagerFactory"));
        }
    }

    @Test
    public void securedAccountVerificationMasksACopyOfTheCard() {
        CreditCard card = new CreditCard();
        card.setAccountNumber("4007000000027");
        card.setCardVerificationValue("123");
        card.setName("Pat Example");
        AccountVerification verification = new AccountVerification(card, "7");
        verification.setTraceNumber("T1");

        AccountVerification secured = verification.asSecuredAccountVerification();

        assertEquals("*********0027", secured.getAccount().getAccountNumber());
        assertEquals("***", secured.getAccount().getCardVerificationValue());
        assertEquals("Pat Example", secured.getAccount().getName());
        assertEquals("7", secured.getOrderId());
        // The two-argument constructor supplies DEFAULT_COMMENTS, and the secured copy must carry
        // it along with the order id and trace number.
        assertEquals(AccountVerification.DEFAULT_COMMENTS, secured.getComments());
        assertEquals("T1", secured.getTraceNumber());
        // The original card must keep its real values, which shows the masking was done on a copy.
        assertEquals("4007000000027", verification.getAccount().getAccountNumber());
        assertEquals("123", verification.getAccount().getCardVerificationValue());
    }

    @Test
    public void exceptionMessageJoinsCauseRequestAndResponse() throws PaymentException {
        Refund refund = new Refund();
        refund.setOrderId("7");
        refund.setComments("Order 7");
        refund.setAmount(new BigDecimal("10.00"));
        refund.setTransactionReferenceNumber("40001");
        // Fixes the attribute order: the three Request fields come first, then amount, then
        // transactionReferenceNumber; an unset trace number prints as 'null'.
        assertEquals("Refund{orderId='7', comments='Order 7', traceNumber='null', amount='10.00', transactionReferenceNumber='40001'}", refund.toString());

        Response response = new DevelopmentPaymentManager(null).refund(refund);
        PaymentException exception = new PaymentException("Refused", refund, response, new IllegalStateException("closed"));

        // The parts are joined with fixed separators that have two spaces after each colon. The
        // request appears through its toString, and the development manager's response appears as
        // "refund".
        assertEquals("Refused - caused by :  closed - processor request:  " + refund + " - processor response:  refund", exception.getMessage());
    }
}
