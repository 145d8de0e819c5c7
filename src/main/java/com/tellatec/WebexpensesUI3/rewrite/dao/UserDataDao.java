/*
 * Tells whether the current user in MasterData holds the Claimant or the Approver role by scanning
 * the user's role set for an exact, case-sensitive name match. A missing user, a null or empty
 * role set, or no match gives false.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.Role;

import java.util.Iterator;
import java.util.Set;

public class UserDataDao {

    public UserDataDao() {
    }

    public boolean isUserClaimant(){
        if (MasterData.getUser() != null && MasterData.getUser().getRoles() != null){
            Set<Role> roleSet = MasterData.getUser().getRoles();
            if (roleSet == null || roleSet.isEmpty()){

                return false;
            }
            Iterator<Role> iterator = roleSet.iterator();
            while (iterator.hasNext()){
                Role role = iterator.next();
                // equals is called on the role name, so every role in the set needs a non-null
                // name; "claimant" in lower case would not match.
                if (role.getName().equals("Claimant")){
                    return true;
                }
            }
        }
        return false;
    }
    public boolean isUserApprover(){
        if (MasterData.getUser() != null && MasterData.getUser().getRoles() != null){
            Set<Role> roleSet = MasterData.getUser().getRoles();
            if (roleSet == null || roleSet.isEmpty()){

                return false;
            }
            Iterator<Role> iterator = roleSet.iterator();
            while (iterator.hasNext()){
                Role role = iterator.next();
                if (role.getName().equals("Approver")){

                    return true;
                }
            }
        }
        return false;
    }
}
