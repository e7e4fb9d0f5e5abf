/*
 * Delay whose value is drawn again on each getDelay call, from the lower limit up to but not
 * including the upper limit.
 */
package com.teldavia.inventory.payment.api.development;

import java.util.Random;

public class RandomDelay implements Delay {

    private Random m_random = new Random();

    private Integer m_lowerLimit;
    private Integer m_upperLimit;
    private int m_range;

    public RandomDelay(Integer lowerLimit, Integer upperLimit) {

        // The limits may be given in either order. For example, (500, 200) stores a lower limit of
        // 200, an upper limit of 500 and a range of 300.
        if (upperLimit.intValue() > lowerLimit.intValue()) {
            this.m_lowerLimit = lowerLimit;
            this.m_upperLimit = upperLimit;
        } else {
            this.m_lowerLimit = upperLimit;
            this.m_upperLimit = lowerLimit;
        }

        m_range = m_upperLimit.intValue() - m_lowerLimit.intValue();
    }

    @Override
    public Integer getDelay() {
        // equal limits give a fixed delay
        int randomInt = m_range > 0 ? m_random.nextInt(m_range) : 0;
        // nextInt excludes its bound, so limits of 200 and 500 give values from 200 to 499.
        return randomInt + m_lowerLimit.intValue();
    }
}
