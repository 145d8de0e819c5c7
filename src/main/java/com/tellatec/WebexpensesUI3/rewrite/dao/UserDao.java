/*
 * Reads ids from the current user held in MasterData: the cost centre, the approver, the accounts
 * clerk and the user's own id. Each getter walks the chain from the user down to the id and
 * returns null as soon as any link is missing. The three related ids come back as text via
 * toString, while the user's own id stays a Long.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

public class UserDao {

    public String getUserCostCenterId(){

        String costCenterId;
        // MasterData.getUser() is called again at each step, so the checks and the final read
        // assume the user does not change in between.
        if (MasterData.getUser() != null && MasterData.getUser().getCostCenter() != null
                && MasterData.getUser().getCostCenter().getId() != null){

            costCenterId = MasterData.getUser().getCostCenter().getId().toString();
            return costCenterId;
        }
        else {
            return null;
        }
    }

    public String getUserApproverId(){

        String userApproverId;
        if (MasterData.getUser() != null && MasterData.getUser().getUserByApprover() != null
                && MasterData.getUser().getUserByApprover().getId() != null){

            userApproverId = MasterData.getUser().getUserByApprover().getId().toString();
            return userApproverId;

        }
        else {
            return  null;
        }

    }
    public String getUserAccountsClerkId(){

        String userAccountsClerkId;
        if (MasterData.getUser() != null && MasterData.getUser().getUserByAccountsClerk() != null
                && MasterData.getUser().getUserByAccountsClerk().getId() != null){

            userAccountsClerkId= MasterData.getUser().getUserByAccountsClerk().getId().toString();
            return  userAccountsClerkId;
        }
        else {
            return null;
        }
    }

    public Long getUserId(){
        Long userId;
        if (MasterData.getUser() != null && MasterData.getUser().getId() != null){

            userId = MasterData.getUser().getId();
            return  userId;
        }
        else {
            return null;
        }
    }

}
