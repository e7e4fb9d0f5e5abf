/*
 * Exercises DevelopmentPaymentManager and RandomDelay. Each of the six operations is approved
 * after its wait, an interrupt that is already pending survives a wait that is cut short, and
 * RandomDelay values stay within its bounds whichever order the bounds are given in.
 */
package com.teldavia.inventory.payment.api.development;

import com.teldavia.inventory.payment.api.Authorization;
import com.teldavia.inventory.payment.api.CreditCard;
import com.teldavia.inventory.payment.api.Merchant;
import com.teldavia.inventory.payment.api.Refund;
import com.teldavia.inventory.payment.api.Response;
import com.teldavia.inventory.payment.api.AccountVerification;
import com.teldavia.inventory.payment.api.Transaction;
import com.teldavia.inventory.payment.api.VoidTransaction;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DevelopmentPaymentManagerTest {

    @Test
    public void approvesEveryCallAfterTheDelay() throws Exception {
        DevelopmentPaymentManager manager = new DevelopmentPaymentManager(new Merchant());
        manager.setDelay(new RandomDelay(30, 40));
        CreditCard card = new CreditCard();
        long start = System.nanoTime();

        List<Response> responses = List.of(
                manager.verifyAccount(new AccountVerification(card, "1")),
                manager.authorize(new Transaction(), card),
                manager.authorizeAndCapture(new Transaction(), card),
                manager.refund(new Refund()),
                manager.capture(new Authorization(), BigDecimal.ONE),
                manager.reverse(new VoidTransaction()));

        // Six calls that each wait at least 30 ms give a lower bound of 180 ms; dividing nanoTime
        // by 1,000,000 turns the elapsed time into milliseconds.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 6 * 30);
        for (Response response : responses) {
            assertTrue(response.isApproved() && !response.isDeclined() && !response.isError());
        }
        // The fifth response comes from capture, and its raw response is the operation name.
        assertEquals("capture", responses.get(4).getRawResponse());
    }

    @Test
    public void keepsTheInterruptWhenTheDelayIsCutShort() throws Exception {
        DevelopmentPaymentManager manager = new DevelopmentPaymentManager(new Merchant());
        manager.setDelay(new RandomDelay(1000, 1000));
        // The flag is set before the call, so the 1000 ms wait is interrupted. Thread.interrupted
        // then checks the flag and clears it, so it does not carry over into later tests.
        Thread.currentThread().interrupt();

        manager.refund(new Refund());

        assertTrue(Thread.interrupted());
    }

    @Test
    public void randomDelayStaysWithinItsLimits() {
        // Bounds given high-first must still yield values from 10 to 20, checked over 50 draws.
        RandomDelay swapped = new RandomDelay(20, 10);
        for (int i = 0; i < 50; i++) {
            int delay = swapped.getDelay();
            assertTrue(delay >= 10 && delay <= 20);
        }
        // Equal bounds leave only one possible delay. getDelay returns an Integer, hence
        // Integer.valueOf in the comparison.
        assertEquals(Integer.valueOf(15), new RandomDelay(15, 15).getDelay());
    }
}
