package com.teldavia.inventory.payment.api;

/**
 * The base of every request handed to a PaymentManager.
 */
public class Request {

    private String orderId;
    private String comments;
    private String traceNumber;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    /**
     * Appends the attributes of this class to the given builder; subclasses go on with their own.
     */
    protected StringBuilder appendAttributesToString(StringBuilder sb) {
        return sb.append("orderId='").append(orderId).append('\'')
                .append(", comments='").append(comments).append('\'')
                .append(", traceNumber='").append(traceNumber).append('\'');
    }

    @Override
    public String toString() {
        return appendAttributesToString(new StringBuilder(getClass().getSimpleName()).append('{')).append('}').toString();
    }
}
