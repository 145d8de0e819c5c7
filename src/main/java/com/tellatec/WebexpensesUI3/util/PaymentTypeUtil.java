/*
 * Classifies an expense item's source string as a payment method: null or empty gives UNDEFINED, a
 * source recognised by CreditCardUtil gives CREDIT_CARD, and anything else gives CASH.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;

import java.util.Collection;

public class PaymentTypeUtil {

    public static PaymentMethod getPaymentType(String source) {
        if (source == null || source.isEmpty()) {
            return PaymentMethod.UNDEFINED;
        } else if (CreditCardUtil.isCreditCardSource(source)) {
            return PaymentMethod.CREDIT_CARD;
        } else {
            return PaymentMethod.CASH;
        }
    }

    /**
     * Returns true as soon as one item's method differs from the given one, and false for an empty
     * collection. Items with no source count as UNDEFINED, so they differ from CASH.
     */
    public static boolean containsOtherPaymentType(Collection<ClaimItemDbm> claimItems, PaymentMethod paymentMethod) {
        for (ClaimItemDbm claimItemDbm : claimItems) {
            if (!getPaymentType(claimItemDbm.getSource()).equals(paymentMethod)) {
                return true;
            }
        }
        return false;
    }
}
