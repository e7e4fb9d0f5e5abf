/*
 * Transaction that carries the extra details a refund needs: the reference number of the original
 * transaction, the card account number, and whether only part of the amount is refunded. The
 * amount itself and the merchant identifier are inherited from Transaction.
 */
package com.teldavia.inventory.payment.api;

public class Refund extends Transaction{

    private String transactionReferenceNumber;
    private String cardAccountNumber;
    private boolean partialRefund;

    public String getTransactionReferenceNumber() {
        return transactionReferenceNumber;
    }

    public void setTransactionReferenceNumber(String transactionReferenceNumber) {
        this.transactionReferenceNumber = transactionReferenceNumber;
    }

    public String getCardAccountNumber() {
        return cardAccountNumber;
    }

    public void setCardAccountNumber(String cardAccountNumber) {
        this.cardAccountNumber = cardAccountNumber;
    }

    public boolean isPartialRefund() {
        return partialRefund;
    }

    public void setPartialRefund(boolean partialRefund) {
        this.partialRefund = partialRefund;
    }

    /**
     * Appends the attributes of this class to the given builder.
     */
    @Override
    protected StringBuilder appendAttributesToString(StringBuilder sb) {
        // Only the reference number is added to the text, so the card account number and the
        // partial flag never appear in toString output.
        return super.appendAttributesToString(sb).append(", transactionReferenceNumber='").append(transactionReferenceNumber).append('\'');
    }

}
