package com.teldavia.inventory.payment.api;

/**
 * A prior authorization, referenced by the gateway's transaction reference number.
 */
public class Authorization extends Request {

    private String transactionReferenceNumber;

    public String getTransactionReferenceNumber() {
        return transactionReferenceNumber;
    }

    public void setTransactionReferenceNumber(String transactionReferenceNumber) {
        this.transactionReferenceNumber = transactionReferenceNumber;
    }

    /**
     * Appends the attributes of this class to the given builder.
     */
    @Override
    protected StringBuilder appendAttributesToString(StringBuilder sb) {
        return super.appendAttributesToString(sb).append(", transactionReferenceNumber='").append(transactionReferenceNumber).append('\'');
    }
}
