// Runs each job of the library against the AIM gateway stand-in (see README):
// groovy example/Example.groovy BASE_URL LOGIN KEY
import com.teldavia.inventory.payment.api.Authorization
import com.teldavia.inventory.payment.api.CreditCard
import com.teldavia.inventory.payment.api.Merchant
import com.teldavia.inventory.payment.api.PaymentException
import com.teldavia.inventory.payment.api.Refund
import com.teldavia.inventory.payment.api.Response
import com.teldavia.inventory.payment.api.Transaction
import com.teldavia.inventory.payment.api.development.DevelopmentPaymentManager
import com.teldavia.inventory.payment.api.development.RandomDelay
import com.teldavia.inventory.payment.authorizenet.AuthorizeNetPaymentManager
import com.teldavia.inventory.payment.authorizenet.AuthorizeNetResponse

import net.authorize.Environment

import org.apache.log4j.BasicConfigurator
import org.apache.log4j.Level
import org.apache.log4j.Logger

// Sends log4j output to the console with the default layout; the root level is raised to WARN on
// the next line so only warnings and errors from the SDK are printed.
BasicConfigurator.configure()
Logger.rootLogger.level = Level.WARN
// the SDK first tries each reply as XML and warns when it is not
Logger.getLogger('net.authorize.util').level = Level.ERROR

// Multiple assignment from the command-line array: extra arguments are ignored and missing ones
// are left null.
def (String url, String login, String key) = args
// The same address is given as both of the SDK environment's URLs, so every request from this
// manager goes to the gateway at BASE_URL.
def manager = new AuthorizeNetPaymentManager(login, key, Environment.createEnvironment(url, url))

// The ZIP code is the only field that can be changed, so a decline can be triggered with the same
// card and a different ZIP.
def card = { String zipCode = '12345' ->
    new CreditCard(accountNumber: '4007000000027', cardVerificationValue: '123', expiration: '1230',
            name: 'Pat Example', address1: '1 Main St', city: 'Springfield', state: 'IL', zipCode: zipCode)
}
def order = { String orderId, BigDecimal amount -> new Transaction(orderId: orderId, comments: "Order $orderId", amount: amount) }
// Builds the refund from the sale's transaction reference number so the gateway can find the sale
// it reverses.
def refundOf = { Response sale, String orderId, BigDecimal amount ->
    new Refund(orderId: orderId, comments: "Refund $orderId", amount: amount, cardAccountNumber: '4007000000027',
            transactionReferenceNumber: sale.transactionReferenceNumber)
}
// Only AuthorizeNetResponse has a reason code; for any other Response, such as the development
// one, the response code is printed in its place.
def show = { String step, Response response ->
    def reason = response instanceof AuthorizeNetResponse ? response.responseReasonCode : response.responseCode
    println "${step.padRight(30)} approved=${response.approved} reference=${response.transactionReferenceNumber} reason=${reason} message=${response.message}"
}

println "validateCredentials            ${manager.validateCredentials()}"

Response authorization = manager.authorize(order('1001', 25.00), card())
show 'authorize', authorization
// The capture needs only the authorization's reference number and the amount to capture, here the
// full 25.00 that was authorized.
show 'capture', manager.capture(new Authorization(transactionReferenceNumber: authorization.transactionReferenceNumber), 25.00)

Response sale = manager.authorizeAndCapture(order('1002', 40.00), card())
show 'authorizeAndCapture', sale
// The sale is not settled yet, so the test suite expects this full refund to go out as a void.
show 'refund unsettled (void)', manager.refund(refundOf(sale, '1002', 40.00))

Response settledSale = manager.authorizeAndCapture(order('1003', 60.00), card())
show 'authorizeAndCapture', settledSale
new URL("$url/settle").openConnection().with { requestMethod = 'POST'; doOutput = true; outputStream.close(); inputStream.text }
// After settlement only 20.00 of the 60.00 is refunded, which the test suite expects to go out as
// a credit.
show 'refund settled (credit)', manager.refund(refundOf(settledSale, '1003', 20.00))

// The test suite expects this ZIP to be declined with reason code 2.
show 'declined card', manager.authorizeAndCapture(order('1004', 15.00), card('46282'))

try {
    // The test suite expects this amount to be held for review, so the manager throws instead of
    // returning a Response.
    manager.authorizeAndCapture(order('1005', 750.00), card())
} catch (PaymentException e) {
    println "held for review                ${e.message}"
}

// The development manager is built from a Merchant and needs no gateway credentials.
def development = new DevelopmentPaymentManager(new Merchant(id: 1L, name: 'Example Store'))
development.delay = new RandomDelay(100, 300)
show 'development authorize', development.authorize(order('1006', 10.00), card())
