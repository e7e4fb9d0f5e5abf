package com.teldavia.inventory.payment.authorizenet

import com.teldavia.inventory.payment.api.Response

import net.authorize.ResponseField
import net.authorize.aim.Result

/**
 * A Response read from the result of an Authorize.net AIM post and the reply fields of its target.
 */
class AuthorizeNetResponse extends Response<Result> {

    /**
     * AIM response reason codes that tell why a transaction failed.
     */
    enum AuthorizeNetFailureType {
        AVS_MISMATCH('27'),
        CARD_CODE_MISMATCH('44'),
        CARD_CODE_MISMATCH_DECLINED('65'),
        CREDIT_OF_UNSETTLED_TRANSACTION('54')

        final String responseReasonCode

        AuthorizeNetFailureType(String responseReasonCode) {
            this.responseReasonCode = responseReasonCode
        }

        /**
         * The failures of a credit whose transaction is not settled yet, which a void can replace.
         */
        static List<AuthorizeNetFailureType> getRefundFailureTypes() {
            [CREDIT_OF_UNSETTLED_TRANSACTION]
        }
    }

    AuthorizeNetResponse(Result result) {
        super(result)
    }

    private String field(ResponseField responseField) {
        response.target.getResponseField(responseField)
    }

    /**
     * The reply's fields in the order they came back, joined by '|'.
     */
    @Override
    String getRawResponse() {
        new TreeMap(response.target.responseMap).values().join('|')
    }

    @Override
    boolean isError() {
        response.error
    }

    @Override
    boolean isApproved() {
        response.approved
    }

    @Override
    boolean isDeclined() {
        response.declined
    }

    @Override
    String getTransactionReferenceNumber() {
        field(ResponseField.TRANSACTION_ID)
    }

    @Override
    String getAuthorizationCode() {
        field(ResponseField.AUTHORIZATION_CODE)
    }

    @Override
    String getAddressVerificationCode() {
        field(ResponseField.AVS_CODE)
    }

    @Override
    String getCardVerificationValue() {
        field(ResponseField.CARD_CODE_RESPONSE)
    }

    @Override
    String getStatus() {
        response.responseCode?.name()
    }

    @Override
    String getMessage() {
        response.responseText
    }

    @Override
    String getResponseCode() {
        field(ResponseField.RESPONSE_CODE)
    }

    String getResponseReasonCode() {
        field(ResponseField.RESPONSE_REASON_CODE)
    }

    @Override
    boolean isAVSFailure() {
        declined && responseReasonCode == AuthorizeNetFailureType.AVS_MISMATCH.responseReasonCode
    }

    @Override
    boolean isCVVFailure() {
        declined && responseReasonCode in [AuthorizeNetFailureType.CARD_CODE_MISMATCH, AuthorizeNetFailureType.CARD_CODE_MISMATCH_DECLINED]*.responseReasonCode
    }
}
