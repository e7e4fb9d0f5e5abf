/*
 * Canned approved response. The label it wraps is returned as the raw text, and the error,
 * decline, AVS and CVV flags are all false. Each code accessor returns the label plus a fixed
 * suffix. For a response built with "refund", getAuthorizationCode gives "refund
 * authorizationCode" and toString gives "refund".
 */
package com.teldavia.inventory.payment.api.development;

import com.teldavia.inventory.payment.api.Response;

class DevelopmentResponse extends Response<String> {

    public DevelopmentResponse(String response) {
        super(response);
    }
    
    @Override
    public String getRawResponse() {
        return getResponse();
    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public boolean isApproved() {
        return true;
    }

    @Override
    public boolean isDeclined() {
        return false;
    }

    @Override
    public String getTransactionReferenceNumber() {
        return getRawResponse() + " transactionReferenceNumber";
    }

    @Override
    public String getAuthorizationCode() {
        return getRawResponse() + " authorizationCode";
    }

    @Override
    public String getAddressVerificationCode() {
        return getRawResponse() + " addressVerificationCode";
    }

    /**
     * The suffix here is "cardVerificationCode", so a verifyAccount response yields "verifyAccount
     * cardVerificationCode".
     */
    @Override
    public String getCardVerificationValue() {
        return getRawResponse() + " cardVerificationCode";
    }

    @Override
    public String getStatus() {
        return getRawResponse() + " status";
    }

    @Override
    public String getMessage() {
        return getRawResponse() + " message";
    }

    @Override
    public String getResponseCode() {
        return getRawResponse() + " responseCode";
    }

    @Override
    public boolean isAVSFailure() {
        return false;
    }

    @Override
    public boolean isCVVFailure() {
        return false;
    }
}
