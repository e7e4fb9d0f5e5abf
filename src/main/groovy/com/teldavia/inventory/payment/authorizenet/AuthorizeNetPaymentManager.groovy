/*
 * Adapts the payment manager interface onto the Authorize.Net AIM library. Each operation builds a
 * fresh Merchant from the stored login id, transaction key and environment, turns the caller's
 * transaction, card or refund data into an AIM transaction, and posts it. Authorization and
 * authorize-and-capture share getAuthorizeTransaction to map customer, card and order fields.
 * Every post except the credential check goes through processRequest, which adds the test flag
 * when forced, wraps the result in an AuthorizeNetResponse, and turns held-for-review results into
 * a void plus a PaymentException. A refund of an unsettled transaction falls back to a full void,
 * and since instances hold only final configuration, calls need no particular order.
 */
package com.teldavia.inventory.payment.authorizenet

import com.teldavia.inventory.payment.api.AccountVerification
import com.teldavia.inventory.payment.api.Authorization
import com.teldavia.inventory.payment.api.CreditCard
import com.teldavia.inventory.payment.api.PaymentException
import com.teldavia.inventory.payment.api.PaymentManager
import com.teldavia.inventory.payment.api.Refund
import com.teldavia.inventory.payment.api.Response
import com.teldavia.inventory.payment.api.Transaction
import com.teldavia.inventory.payment.api.VoidTransaction

import net.authorize.Environment
import net.authorize.Merchant
import net.authorize.ResponseField
import net.authorize.TransactionType
import net.authorize.aim.Result
import net.authorize.data.Customer
import net.authorize.data.Order

import org.apache.commons.lang.StringUtils
import org.apache.log4j.Logger

/**
 * Authorize.net implementation of the payment manager interface.
 */
class AuthorizeNetPaymentManager implements PaymentManager {

    private static final Logger log = Logger.getLogger(AuthorizeNetPaymentManager.class)

    /**
     * Credentials and environment are fixed at construction and handed to Merchant.createMerchant
     * on every call; no Merchant is kept between calls.
     */
    private final String apiLoginId
    private final String uniqueTransactionKey
    /**
     * Read only in processRequest, so it affects authorize, authorizeAndCapture, refund and
     * capture; validateCredentials sets the test flag on its own request regardless of this value.
     */
    private final boolean forceTestMode
    private final Environment environment

    /**
     * Creates an instance of the AuthorizeNetPaymentManager. The forceTestMode is an
     * optional parameter which defaults to false.
     *
     * @param apiLoginId API Login id secure value
     * @param uniqueTransactionKey unique transaction key secure value
     * @param environment The environment information for the connections
     * @param forceTestMode Boolean whether or not to mark every transaction as a test request
     */
    AuthorizeNetPaymentManager(String apiLoginId, String uniqueTransactionKey, Environment environment, boolean forceTestMode = false) {
        this.apiLoginId = apiLoginId
        this.uniqueTransactionKey = uniqueTransactionKey
        // The Groovy default argument also produces a three-argument constructor, which stores
        // false here.
        this.forceTestMode = forceTestMode
        this.environment = environment
    }

    /**
     * Verifies the credentials by posting a zero amount test authorization.
     *
     * @return true if the secure values are good, false if not
     */
    boolean validateCredentials() {
        // A zero-amount AUTH_ONLY lets the gateway judge the login id and key without charging;
        // only result.approved is read from the reply.
        Transaction transaction = new Transaction()
        transaction.amount = 0G
        transaction.comments = "Validate Credentials"

        Date currentDate = new Date()
        // Date.month is zero-based, the expiration needs a two-digit month from 01 to 12
        String dateMonth
        // Example: month value 2 gives 3, which is below 10, so "03"; month value 10 gives 11,
        // which is used as is. The int is coerced to a String on assignment.
        if (currentDate.month + 1 < 10) {
            dateMonth = "0" + (currentDate.month + 1)
        } else {
            dateMonth = currentDate.month + 1
        }

        // Two-digit year one year ahead (Date.year counts from 1900)
        String dateYear = (currentDate.year + 1).toString().substring(1, 3)

        // The name has two words, so getAuthorizeTransaction sends both a first and a last name;
        // the expiration is MMYY, matching the substring(0, 2) and substring(2, 4) split done
        // there.
        CreditCard creditCard = new CreditCard()
        creditCard.accountNumber = "4444444444444448"
        creditCard.cardVerificationValue = "123"
        creditCard.expiration = dateMonth + dateYear
        creditCard.name = "Acme Validator"
        creditCard.zipCode = "12345"
        creditCard.address1 = "1 Example Ave"

        final Merchant authMerchant = Merchant.createMerchant(environment, apiLoginId, uniqueTransactionKey)
        final net.authorize.aim.Transaction authOnlyTransaction = getAuthorizeTransaction(TransactionType.AUTH_ONLY, authMerchant, transaction, creditCard)

        // The validation is always sent as a test request
        authOnlyTransaction.requestMap.put("x_test_request", "TRUE")

        // Posted directly instead of through processRequest, so a review result is not voided here
        // and forceTestMode is not consulted; a decline or error simply yields false.
        Result result = authMerchant.postTransaction(authOnlyTransaction)

        return result.approved
    }

    /**
     * Account verification is not supported by this implementation.
     * @param accountVerification input data for verify process
     * @return always null
     * @throws PaymentException upon error of processing payment
     */
    Response verifyAccount(AccountVerification accountVerification) throws PaymentException {
        // Callers get null instead of a Response, so any caller must check before reading it.
        return null
    }

    /**
     * Authorize Only service for authorize.net
     *
     * @param transaction  Data from the transaction
     * @param creditCard the credit card that we are attempting to pre-authorize
     *
     * @return A response to the transaction
     * @throws PaymentException when validation failures occur
     */
    Response authorize(Transaction transaction, CreditCard creditCard) throws PaymentException {

        // A new Merchant per call keeps the methods independent; the AUTH_ONLY request reserves
        // funds that capture later collects by transaction reference number.
        final Merchant authMerchant = Merchant.createMerchant(environment, apiLoginId, uniqueTransactionKey)

        final net.authorize.aim.Transaction authOnlyTransaction = getAuthorizeTransaction(TransactionType.AUTH_ONLY, authMerchant, transaction, creditCard)

        return processRequest(authMerchant, authOnlyTransaction)
    }

    /**
     * Authorize and Capture service for authorize.net
     *
     * @param transaction  Data from the transaction
     * @param creditCard the credit card that we are attempting to charge
     *
     * @return A response to the transaction
     * @throws PaymentException when validation failures occur
     */
    Response authorizeAndCapture(Transaction transaction, CreditCard creditCard) throws PaymentException {

        final Merchant authMerchant = Merchant.createMerchant(environment, apiLoginId, uniqueTransactionKey)

        // Same field mapping as authorize; only the AIM type differs, so authorization and capture
        // happen in a single post.
        final net.authorize.aim.Transaction authCaptureTransaction = getAuthorizeTransaction(TransactionType.AUTH_CAPTURE, authMerchant, transaction, creditCard)

        return processRequest(authMerchant, authCaptureTransaction)
    }

    /**
     * This method will perform a refund or void of a previous authorization on a credit card.
     *
     * In an attempt to honor the refund, this method will first attempt a refund. If the refund
     * is attempted and fails because it is an unsettled transaction, this method will attempt a void
     * via AuthorizeNet. Partial refunds of unsettled transactions are rejected.
     *
     * @param refund Refund object
     * @return Response representing success, failure and return of the refund
     * @throws PaymentException when an unsettled transaction is partially refunded
     */
    Response refund(Refund refund) throws PaymentException {

        final Merchant authMerchant = Merchant.createMerchant(environment, apiLoginId, uniqueTransactionKey)

        // The credit carries the refund amount, card number, invoice number, description and
        // original transaction id; no expiration or customer data is set.
        net.authorize.aim.Transaction refundTransaction = authMerchant.createAIMTransaction(TransactionType.CREDIT, refund.amount)

        final net.authorize.data.creditcard.CreditCard authCreditCard = net.authorize.data.creditcard.CreditCard.createCreditCard()
        authCreditCard.setCreditCardNumber(refund.cardAccountNumber)

        final Order order = Order.createOrder()
        order.setInvoiceNumber(refund.orderId)
        order.setDescription(refund.comments)

        refundTransaction.setCreditCard(authCreditCard)
        refundTransaction.setOrder(order)
        refundTransaction.setTransactionId(refund.transactionReferenceNumber)

        Response response = processRequest(authMerchant, refundTransaction)

        // A refund rejected because the transaction is not settled yet falls back to a void
        if(!response.approved && AuthorizeNetResponse.AuthorizeNetFailureType.getRefundFailureTypes().any { it.responseReasonCode == ((AuthorizeNetResponse)response).getResponseReasonCode() }) {
            // A void cancels the whole original transaction, so a partial refund cannot be turned
            // into one; the caller gets a PaymentException and nothing further is posted.
            if (refund.isPartialRefund()) {
                throw new PaymentException("Unsettled transactions can not be partially refunded or voided")
            }

            log.warn("Refund of OrderId: " + refund.orderId + " failed because transaction not settled, attempting to void")
            // A new VOID transaction replaces the failed credit, referencing the same transaction
            // id. Its response, approved or not, is what the caller receives.
            refundTransaction = authMerchant.createAIMTransaction(TransactionType.VOID, refund.amount)
            refundTransaction.setTransactionId(refund.transactionReferenceNumber)

            response = processRequest(authMerchant, refundTransaction)
        }
        // Approved credits, declines for other reasons and void outcomes all return here; only the
        // partial unsettled case throws.
        return response
    }

    /**
     * Reversal is not supported by this implementation.
     * @param voidTransaction data to perform transaction reversal
     * @return always null
     * @throws PaymentException upon error in payment processing
     */
    Response reverse(VoidTransaction voidTransaction) throws PaymentException {
        return null
    }

    /**
     * Perform a capture of a previous authorization transaction with the payment gateway.
     * @param authorization, the transactionReferenceNumber of the Authorization
     * @param amount to be captured.
     * @return Response output data containing transactionReferenceNumber of the capture
     * @throws PaymentException upon error in validation or processing of the request
     */
    Response capture(Authorization authorization, BigDecimal amount) throws PaymentException {

        final Merchant authMerchant = Merchant.createMerchant(environment, apiLoginId, uniqueTransactionKey)

        // Only the amount and the authorization's reference number are sent; no card, customer or
        // order data is set for this type.
        net.authorize.aim.Transaction captureTransaction = authMerchant.createAIMTransaction(TransactionType.PRIOR_AUTH_CAPTURE, amount)
        captureTransaction.setTransactionId(authorization.transactionReferenceNumber)

        return processRequest(authMerchant, captureTransaction)
    }

    /**
     * This will generate an AuthorizeNet AIM transaction object carrying the customer,
     * credit card and order data.
     *
     * @param authTransactionType the AIM transaction type, e.g. AUTH_ONLY or AUTH_CAPTURE
     * @param authMerchant Payment Merchant account information
     * @param transaction  Data from the transaction
     * @param creditCard Data containing the credit card information
     *
     * @return the AIM transaction ready to be posted
     */
    private net.authorize.aim.Transaction getAuthorizeTransaction(TransactionType authTransactionType, Merchant authMerchant, Transaction transaction, CreditCard creditCard) {
        final Customer customer = Customer.createCustomer()
        // Example: "Mary Ann Smith" splits into three parts, giving first name "Mary Ann" and last
        // name "Smith"; a one-word name such as "Smith" is sent as the last name only.
        if (creditCard.getName().split(" ").length > 1) {
            customer.setFirstName(StringUtils.substringBeforeLast(creditCard.getName(), " "))
            customer.setLastName(StringUtils.substringAfterLast(creditCard.getName(), " "))
        } else {
            customer.setLastName(creditCard.getName())
        }
        customer.setAddress(creditCard.getAddress1())
        customer.setCity(creditCard.getCity())
        customer.setState(creditCard.getState())
        customer.setZipPostalCode(creditCard.getZipCode())

        final net.authorize.data.creditcard.CreditCard authCreditCard = net.authorize.data.creditcard.CreditCard.createCreditCard()
        authCreditCard.setCreditCardNumber(creditCard.getAccountNumber())
        // The expiration must be at least four characters in MMYY form; "0930" gives month "09"
        // and year "30", and a shorter value makes substring throw.
        authCreditCard.setExpirationMonth(creditCard.getExpiration().substring(0, 2))
        authCreditCard.setExpirationYear(creditCard.getExpiration().substring(2, 4))
        authCreditCard.setCardCode(creditCard.getCardVerificationValue())

        final Order order = Order.createOrder()
        order.setInvoiceNumber(transaction.getOrderId())
        order.setDescription(transaction.getComments())
        // The same amount is given to createAIMTransaction below, so the order total always
        // matches the amount charged.
        order.setTotalAmount(transaction.getAmount())

        final net.authorize.aim.Transaction authTransaction = authMerchant.createAIMTransaction(authTransactionType, transaction.getAmount())
        authTransaction.setCustomer(customer)
        authTransaction.setCreditCard(authCreditCard)
        authTransaction.setOrder(order)

        return authTransaction
    }

    /**
     * Process the final result of any transaction attempt to authorize net.
     * Transactions held for review are voided and reported as a PaymentException.
     * @param authMerchant Payment Merchant account information
     * @param authTransaction AuthorizeNet AIM transaction to post
     * @return the response of the transaction
     */
    private Response processRequest(Merchant authMerchant, net.authorize.aim.Transaction authTransaction) {
        // Added to the raw request map because the flag is set per request rather than per
        // merchant.
        if (forceTestMode) {
            authTransaction.requestMap.put("x_test_request", "TRUE")
        }

        Result result = authMerchant.postTransaction(authTransaction)

        // Review results are never returned to callers: the held transaction is voided, and the
        // method always throws.
        if (result.isReview()) {
            // The void reuses the gateway's transaction id and order from the reviewed request's
            // target; the null amount is passed because a void cancels the whole transaction.
            final net.authorize.aim.Transaction voidTransaction = authMerchant.createAIMTransaction(TransactionType.VOID, null)
            voidTransaction.setTransactionId(result.getTarget().getResponseField(ResponseField.TRANSACTION_ID))
            voidTransaction.setOrder(result.getTarget().getOrder())
            result = authMerchant.postTransaction(voidTransaction)

            // result now holds the void's outcome, so approved means the held transaction was
            // cancelled.
            if (!result.approved) {
                log.error("""
                    Authorize Payment Request returned with 'review' status, could not be voided!
                    transactionId: ${voidTransaction.getTransactionId()}
                    orderId: ${authTransaction.getOrder().getInvoiceNumber()}
                """)
            }
            else {
                log.error("Authorize Payment Request returned with 'review' status but was voided, customer merchant configuration needs to be fixed!")
            }

            // The exception carries the void's response, not the original review result, so
            // callers can see whether the cancellation worked.
            throw new PaymentException("Merchant is configured to hold transactions for review, this is unsupported by Acme", null, new AuthorizeNetResponse(result))
        }

        final Response response = new AuthorizeNetResponse(result)

        // GString expressions are evaluated when the string is built, so the guard skips all these
        // getter calls unless debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("""
                Response:
                ${result.toString()}
                Response Attributes:
                isError= ${response.isError()}
                isApproved= ${response.isApproved()}
                isDeclined= ${response.isDeclined()}
                AuthCode= ${response.getAuthorizationCode()}
                TxRefNum= ${response.getTransactionReferenceNumber()}
                ResponseCode= ${response.getResponseCode()}
                AddressVerificationCode= ${response.getAddressVerificationCode()}
                Status= ${response.getStatus()}
                Message= ${response.getMessage()}
            """)
        }

        // Declines and errors are returned as normal responses rather than thrown; callers must
        // inspect isApproved, isDeclined or isError.
        return response
    }
}
