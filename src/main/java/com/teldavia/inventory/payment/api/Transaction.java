/*
 * Request with a monetary amount and a merchant identifier, used as the base for authorizations
 * and refunds.
 */
package com.teldavia.inventory.payment.api;

import java.math.BigDecimal;

public class Transaction extends Request{

    private Long orgMerchantId;

    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setOrgMerchantId(Long orgMerchantId) {
        this.orgMerchantId = orgMerchantId;
    }

    public Long getOrgMerchantId() {
        return orgMerchantId;
    }

    /**
     * Appends the attributes of this class to the given builder.
     */
    @Override
    protected StringBuilder appendAttributesToString(StringBuilder sb) {
        // Only the amount is added to the text, not the merchant identifier. Both fields start
        // null, so a transaction with no amount set prints amount='null'.
        return super.appendAttributesToString(sb).append(", amount='").append(amount).append('\'');
    }
}
