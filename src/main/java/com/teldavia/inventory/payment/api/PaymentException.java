/*
 * Checked exception for payment failures that can carry the request sent to the processor and the
 * response it returned, along with an optional cause. The constructors that take a request and
 * response first chain to the message-only or message-and-cause constructor and then set the two
 * fields, which otherwise stay null. getMessage folds every part that is present into one string,
 * so a single log line shows the whole processor exchange.
 */
package com.teldavia.inventory.payment.api;

public class PaymentException extends Exception {

    private Request processorRequest = null;
    private Response processorResponse = null;

    public PaymentException(String message) {
        super(message);
    }

    public PaymentException(String message, Request processorRequest, Response processorResponse) {
        this(message);
        setProcessorRequest(processorRequest);
        setProcessorResponse(processorResponse);
    }

    public PaymentException(String message, Throwable cause) {
        super(message, cause);
    }

    public PaymentException(String message, Request processorRequest, Response processorResponse, Throwable cause) {
        this(message, cause);
        setProcessorRequest(processorRequest);
        setProcessorResponse(processorResponse);
    }

    public Request getProcessorRequest() {
        return processorRequest;
    }

    public void setProcessorRequest(Request processorRequest) {
        this.processorRequest = processorRequest;
    }

    public Response getProcessorResponse() {
        return processorResponse;
    }

    public void setProcessorResponse(Response processorResponse) {
        this.processorResponse = processorResponse;
    }

    /**
     * Each part is appended only when it is non-null. For example, with a cause whose message is
     * "timeout" and no request or response, the result is the base message followed by " - caused
     * by :  timeout". Request and response are rendered through their toString.
     */
    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder().append(super.getMessage());
        if (getCause() != null) {
            sb.append(" - caused by :  ").append(getCause().getMessage());
        }
        if (getProcessorRequest() != null) {
            sb.append(" - processor request:  ").append(getProcessorRequest());
        }
        if (getProcessorResponse() != null) {
            sb.append(" - processor response:  ").append(getProcessorResponse());
        }
        return sb.toString();
    }

}
