/*
 * Mutable holder of a merchant's Long id and name, with no checks in either setter. toString
 * quotes both values, so an unset id prints as id='null'.
 */
package com.teldavia.inventory.payment.api;

/**
 * The merchant a PaymentManager works for.
 */
public class Merchant {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return new StringBuilder("Merchant{id='").append(id).append("', name='").append(name).append("'}").toString();
    }
}
