/*
 * Holds a card's number, verification value, expiration and billing details as plain strings, with
 * no checks in any setter. asMaskedCreditCard builds a new card with the same values except that
 * the number and verification value are hidden, and it leaves this card as it was.
 */
package com.teldavia.inventory.payment.api;

/**
 * A credit card account; the expiration is in MMYY form.
 */
public class CreditCard {

    /**
     * Stored exactly as set. asMaskedCreditCard reads its length to decide how much of it to hide.
     */
    private String accountNumber;
    private String cardVerificationValue;
    private String expiration;
    private String name;
    private String zipCode;
    private String address1;
    private String city;
    private String state;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCardVerificationValue() {
        return cardVerificationValue;
    }

    public void setCardVerificationValue(String cardVerificationValue) {
        this.cardVerificationValue = cardVerificationValue;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns a copy for logs: the account number shows only its last four digits and the card
     * verification value is hidden. This card is not changed.
     */
    public CreditCard asMaskedCreditCard() {
        CreditCard masked = new CreditCard();
        // Only numbers longer than four characters are masked, because shorter ones have nothing
        // before the last four to hide. Null and values such as "1234" are copied unchanged.
        if (accountNumber != null && accountNumber.length() > 4) {
            // For "4007000000027" (13 characters), hidden is 9, so the copy gets nine asterisks
            // followed by "0027".
            int hidden = accountNumber.length() - 4;
            masked.setAccountNumber("*".repeat(hidden) + accountNumber.substring(hidden));
        } else {
            masked.setAccountNumber(accountNumber);
        }
        // Any non-null value becomes exactly three asterisks, whatever its length, so the copy
        // never shows how long the value was; null stays null.
        masked.setCardVerificationValue(cardVerificationValue == null ? null : "***");
        // Strings are immutable, so calling a setter later on either card does not change the
        // other.
        masked.setExpiration(expiration);
        masked.setName(name);
        masked.setZipCode(zipCode);
        masked.setAddress1(address1);
        masked.setCity(city);
        masked.setState(state);
        return masked;
    }

    @Override
    public String toString() {
        // Writes all eight fields as stored, including the account number and verification value.
        // Those two appear hidden only when this is called on a copy from asMaskedCreditCard.
        return new StringBuilder("CreditCard{")
                .append("accountNumber='").append(accountNumber).append('\'')
                .append(", cardVerificationValue='").append(cardVerificationValue).append('\'')
                .append(", expiration='").append(expiration).append('\'')
                .append(", name='").append(name).append('\'')
                .append(", zipCode='").append(zipCode).append('\'')
                .append(", address1='").append(address1).append('\'')
                .append(", city='").append(city).append('\'')
                .append(", state='").append(state).append('\'')
                .append('}').toString();
    }
}
