/*
 * Checks AuthorizeNetPaymentManager against one stub AIM gateway shared by the whole class,
 * started before the first test and stopped after the last. Each test builds a fresh manager with
 * the helpers, which point it at the same URL, and reads the results through Response.
 * Transactions stay on the shared gateway across tests, and settle() changes how later refunds are
 * processed. Every order uses the same order id.
 */
package com.teldavia.inventory.payment.authorizenet

import com.teldavia.inventory.payment.api.Authorization
import com.teldavia.inventory.payment.api.CreditCard
import com.teldavia.inventory.payment.api.PaymentException
import com.teldavia.inventory.payment.api.Refund
import com.teldavia.inventory.payment.api.Response
import com.teldavia.inventory.payment.api.Transaction

import net.authorize.Environment

import stubs.AimGateway

import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue
import static org.junit.Assert.fail

class AuthorizeNetPaymentManagerTest {

    private static AimGateway gateway
    private static String url

    @BeforeClass
    static void startGateway() {
        // Port 0 leaves the choice of port to the gateway, and it is read back from gateway.port.
        // The login and key given here must match the defaults used by manager().
        gateway = new AimGateway(0, 'login', 'key', 500G)
        url = "http://127.0.0.1:${gateway.port}"
    }

    @AfterClass
    static void stopGateway() {
        gateway.stop()
    }

    /**
     * Any key other than the default is meant to fail authentication, as validatesCredentials
     * checks with 'wrong'.
     */
    private static AuthorizeNetPaymentManager manager(String key = 'key') {
        new AuthorizeNetPaymentManager('login', key, Environment.createEnvironment(url, url))
    }

    /**
     * Entries in fields replace the defaults because the right-hand map wins in Groovy's map plus.
     * For example, card(zipCode: '46282') changes only the ZIP code.
     */
    private static CreditCard card(Map fields = [:]) {
        new CreditCard([accountNumber: '4007000000027', cardVerificationValue: '123', expiration: '1230', name: 'Pat Example',
                address1: '1 Main St', city: 'Springfield', state: 'IL', zipCode: '12345'] + fields)
    }

    private static Transaction order(BigDecimal amount) {
        new Transaction(orderId: '7', comments: 'Order 7', amount: amount)
    }

    private static Refund refundOf(Response sale, BigDecimal amount, boolean partialRefund = false) {
        new Refund(orderId: '7', amount: amount, cardAccountNumber: '4007000000027', partialRefund: partialRefund,
                transactionReferenceNumber: sale.transactionReferenceNumber)
    }

    @Test
    void validatesCredentials() {
        assertTrue(manager().validateCredentials())
        assertFalse(manager('wrong').validateCredentials())
    }

    @Test
    void capturesAnAuthorization() {
        Response authorization = manager().authorize(order(25G), card())
        assertTrue(authorization.approved)

        Response capture = manager().capture(new Authorization(transactionReferenceNumber: authorization.transactionReferenceNumber), 25G)

        assertTrue(capture.approved)
        assertEquals(authorization.transactionReferenceNumber, capture.transactionReferenceNumber)
    }

    @Test
    void authorizesAndCaptures() {
        Response sale = manager().authorizeAndCapture(order(40G), card())

        assertTrue(sale.approved)
        // The stub's authorization code is 'A' followed by the transaction id, so an id of 12
        // gives 'A12'.
        assertEquals('A' + sale.transactionReferenceNumber, sale.authorizationCode)
        assertEquals('Y', sale.addressVerificationCode)
        assertEquals('M', sale.cardVerificationValue)
        // rawResponse joins the fields in key order with '|', and the amount is sent with two
        // decimals, so 40G shows as '40.00'.
        assertTrue(sale.rawResponse.contains('|7|Order 7|40.00|CC|auth_capture|'))
    }

    @Test
    void refundsByCreditAfterSettlementAndByVoidBefore() {
        Response unsettled = manager().authorizeAndCapture(order(30G), card())
        Response voided = manager().refund(refundOf(unsettled, 30G))
        assertTrue(voided.approved)
        assertTrue(voided.rawResponse.contains('|void|'))

        Response settled = manager().authorizeAndCapture(order(60G), card())
        // After settlement, a partial refund of 20 of the 60 is accepted as a credit, unlike the
        // full void taken before settlement.
        gateway.settle()
        Response credit = manager().refund(refundOf(settled, 20G))
        assertTrue(credit.approved)
        assertTrue(credit.rawResponse.contains('|20.00|CC|credit|'))

        // The gateway is expected to reject reference number '1' as an error with reason code 16,
        // not as a decline.
        Response unknown = manager().refund(new Refund(orderId: '7', amount: 5G, cardAccountNumber: '4007000000027', transactionReferenceNumber: '1'))
        assertTrue(unknown.error)
        assertEquals('16', unknown.responseReasonCode)
    }

    @Test
    void refusesAPartialRefundOfAnUnsettledSale() {
        Response sale = manager().authorizeAndCapture(order(30G), card())
        try {
            manager().refund(refundOf(sale, 10G, true))
            fail('refunded')
        } catch (PaymentException e) {
            assertEquals('Unsettled transactions can not be partially refunded or voided', e.message)
        }
        assertTrue(manager().refund(refundOf(sale, 30G)).approved)
    }

    @Test
    void voidsATransactionHeldForReview() {
        try {
            manager().authorizeAndCapture(order(750G), card())
            fail('accepted')
        } catch (PaymentException e) {
            // The exception carries the response of the void that reversed the held sale, not the
            // response of the sale itself.
            Response voided = e.processorResponse
            assertTrue(voided.approved)
            assertTrue(voided.rawResponse.contains('|void|'))
            assertEquals('1', voided.responseCode)
        }
    }

    @Test
    void reportsDeclinesAndErrorsWithTheirReason() {
        Response declined = manager().authorizeAndCapture(order(15G), card(zipCode: '46282'))
        assertTrue(declined.declined && !declined.approved && !declined.error)
        assertEquals('2', declined.responseReasonCode)
        assertEquals('DECLINED', declined.status)
        // Reason code 2 is neither the AVS code 27 nor the card code 44 or 65, so both failure
        // flags stay false.
        assertFalse(declined.AVSFailure || declined.CVVFailure)

        // A changed account number gives an error with reason code 6, which is not reported as a
        // decline.
        Response error = manager().authorize(order(15G), card(accountNumber: '4007000000028'))
        assertTrue(error.error && !error.declined)
        assertEquals('6', error.responseReasonCode)
        assertEquals('The credit card number is invalid.', error.message)
    }

    @Test
    void tellsAddressAndCardCodeFailures() {
        Response address = manager().authorize(order(15G), card(zipCode: '46217'))
        // The AVS and CVV flags are true only for a declined response with the matching reason
        // code, so each card below sets only one of them.
        assertTrue(address.AVSFailure)
        assertFalse(address.CVVFailure)

        Response cardCode = manager().authorize(order(15G), card(cardVerificationValue: '901'))
        assertTrue(cardCode.CVVFailure)
        assertFalse(cardCode.AVSFailure)
    }
}
