package com.teldavia.inventory.payment.api;

/**
 * A request to verify a credit card account without charging it.
 */
public class AccountVerification extends Request {

    public static final String DEFAULT_COMMENTS = "Account Verification.";

    private CreditCard account = null;

    public AccountVerification(CreditCard account, String orderId) {
        this.account = account;
        setComments(DEFAULT_COMMENTS);
        setOrderId(orderId);
    }

    public CreditCard getAccount() {
        return account;
    }

    public void setAccount(CreditCard account) {
        this.account = account;
    }


    /**
     * Returns a copy of this verification whose credit card is masked.
     */
    public AccountVerification asSecuredAccountVerification() {

        AccountVerification securedAccountVerification = new AccountVerification(account.asMaskedCreditCard(), getOrderId());

        securedAccountVerification.setComments(getComments());

        securedAccountVerification.setTraceNumber(getTraceNumber());

        return securedAccountVerification;

    }

    /**
     * Appends the attributes of this class to the given builder.
     */
    @Override
    protected StringBuilder appendAttributesToString(StringBuilder sb) {
        return super.appendAttributesToString(sb)
                .append(", account='").append(account).append('\'');
    }
}
