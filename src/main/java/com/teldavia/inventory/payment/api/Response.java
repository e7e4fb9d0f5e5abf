/*
 * Abstract view of a processor reply. It wraps the raw reply object of type ResponseType and
 * exposes approval flags and codes through abstract accessors. toString returns getRawResponse, so
 * logging a Response, as PaymentException.getMessage does, prints whatever raw text a subclass
 * supplies.
 */
package com.teldavia.inventory.payment.api;

public abstract class Response<ResponseType> {

    private ResponseType m_response = null;

    public Response(ResponseType response) {
        m_response = response;
    }

    protected ResponseType getResponse() {
        return m_response;
    }

    @Override
    public String toString() {
        return getRawResponse();
    }

    public abstract String getRawResponse();

    public abstract boolean isError();

    public abstract boolean isApproved();

    public abstract boolean isDeclined();

    public abstract String getTransactionReferenceNumber();

    public abstract String getAuthorizationCode();

    public abstract String getAddressVerificationCode();

    public abstract String getCardVerificationValue();

    public abstract String getStatus();

    public abstract String getMessage();

    public abstract String getResponseCode();

    public abstract boolean isAVSFailure();

    public abstract boolean isCVVFailure();

}
