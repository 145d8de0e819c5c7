/*
 * Checks whether a claim's items mix cash and card payments, and whether another claim's payment
 * method fits with them, when the company restricts claims to one payment type.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentTypeInfo;
import com.tellatec.WebexpensesUI3.util.PaymentTypeUtil;

import java.util.Collection;

public class PaymentTypeValidationService {

    /**
     * The primary method is the first non-UNDEFINED method found, and the loop stops as soon as
     * both a cash and a card item have been seen. For example, items cash, cash, card give mixed
     * with primary CASH. An empty collection gives applicable, not mixed, UNDEFINED.
     */
    public PaymentTypeInfo getPaymentTypeInfo(Company company, Collection<ClaimItemDbm> claimItems){

        boolean applicable = company.getRestrictClaimToPaymentType();

        if(!applicable){
            return new PaymentTypeInfo(false, false, PaymentMethod.UNDEFINED);
        }

        PaymentMethod primaryPaymentMethod = PaymentMethod.UNDEFINED;
        boolean mixed = false;

        int cash = 0;
        int card = 0;

        for (ClaimItemDbm claimItem : claimItems) {

            PaymentMethod pm = PaymentTypeUtil.getPaymentType(claimItem.getSource());

            if(primaryPaymentMethod.equals(PaymentMethod.UNDEFINED)){
                primaryPaymentMethod = pm;
            }

            if(pm.equals(PaymentMethod.CASH)){
                cash += 1;
            }

            if(pm.equals(PaymentMethod.CREDIT_CARD)){
                card += 1;
            }

            boolean hasBoth = cash > 0 && card > 0;

            if(hasBoth){
                mixed = true;
                break;
            }

        }

        return new PaymentTypeInfo(applicable, mixed, primaryPaymentMethod);
    }


    /**
     * Incompatible only when the restriction applies and either the items are mixed or their
     * primary method is defined and differs from the other claim's method. An UNDEFINED primary
     * accepts any method.
     */
    public boolean incompatiblePaymentType(PaymentTypeInfo paymentTypeInfo, PaymentMethod slaveClaimPaymentMethod){

        return paymentTypeInfo.isApplicable()
                && (paymentTypeInfo.isMixed()
                    || !(paymentTypeInfo.getPrimaryPaymentType().equals(PaymentMethod.UNDEFINED)
                    || paymentTypeInfo.getPrimaryPaymentType().equals(slaveClaimPaymentMethod)));

    }

}
