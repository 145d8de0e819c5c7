/*
 * Holds the known pairing credentials plus the id of the one in use. Nothing here checks that
 * currentCredentialId matches an id in the list, and either field may be null.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.List;

public class PairingCredentialList
{
  private String currentCredentialId;
  private List<PairingCredential> pairingCredentialList;

  public String getCurrentCredentialId()
  {
    return currentCredentialId;
  }

  public void setCurrentCredentialId(String currentCredentialId)
  {
    this.currentCredentialId = currentCredentialId;
  }

  public List<PairingCredential> getPairingCredentialList()
  {
    return pairingCredentialList;
  }

  public void setPairingCredentialList(List<PairingCredential> pairingCredentialList)
  {
    this.pairingCredentialList = pairingCredentialList;
  }
}
